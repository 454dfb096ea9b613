/*
 * Mutable driver record holding ids, contact details and an optional linked Device.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class Driver {
    var id: Int = 0
    var user_id: Int = 0
    var device_id: Int = 0
    var name: String = ""
    var rfid: String = ""
    var phone: String = ""
    var email: String = ""
    var description: String = ""
    var device: Device? = null

    constructor()
    /**
     * Copies every field except device, which stays null, so the copy does not share the source's
     * Device.
     */
    constructor(another: Driver) {
        id = another.id
        user_id = another.user_id
        device_id = another.device_id
        name = another.name
        rfid = another.rfid
        phone = another.phone
        email = another.email
        description = another.description
    }
}
