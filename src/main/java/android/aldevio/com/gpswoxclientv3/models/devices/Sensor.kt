/*
 * Sensor reading with id, type, name, value and an optional scale.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class Sensor (
    var id: Int,
    var type: String,
    var name: String,
    var value: String,
    var scale_value: Int?
) {
    var show_in_popup: Int = 0

    /**
     * Copies the five constructor values; show_in_popup is not copied and starts at 0.
     */
    constructor(another: Sensor) : this(another.id, another.type, another.name, another.value, another.scale_value)
}
