/*
 * Icon size, order, path and type; the only constructor copies all six fields from another Icon,
 * overwriting the zero defaults.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class Icon(icon: Icon) {
    var id: Int = 0
    var order: Int = 0
    var width: Int = 0
    var height: Int = 0
    var path: String = ""
    var type: String = ""

    init {
        id = icon.id
        order = icon.order
        width = icon.width
        height = icon.height
        path = icon.path
        type = icon.type
    }
}
