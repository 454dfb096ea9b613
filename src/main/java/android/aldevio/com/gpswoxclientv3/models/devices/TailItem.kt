/*
 * One tail point; lat and lng are nullable strings, empty by default.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class TailItem {
    var lat: String? = ""
    var lng: String? = ""
}
