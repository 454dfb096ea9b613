/*
 * Four colour strings, one per device state, each defaulting empty.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class IconColors {
    var moving: String = ""
    var stopped: String = ""
    var engine: String = ""
    var offline: String = ""
}
