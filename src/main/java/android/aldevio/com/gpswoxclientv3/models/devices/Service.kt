package android.aldevio.com.gpswoxclientv3.models.devices

/**
 * One service of a device as listed with the device; value is the text shown for it.
 */
class Service {
    var id: Int = 0
    var name: String = ""
    /**
     * Display text for the service. It stays empty when the key is absent.
     */
    var value: String = ""
}
