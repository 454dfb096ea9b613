/*
 * Mutable snapshot of one device: position, speed, altitude, units, engine and online state,
 * driver, icon colours, and lists of sensors, services and tail points. Every property has a
 * default, so an instance can be made with no arguments and filled field by field.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

import java.util.ArrayList

class Device_data_trans {

    var device_data: DeviceData? = null

    var id: Int = 0
    var timestamp: Long = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var name: String? = null
    var speed: Int = 0
    var address: String? = null
    var protocol: String? = null
    var power: String? = null
    var altitude: Int = 0
    var course: String? = null

    var unit_of_distance: String? = null
    var unit_of_altitude: String? = null
    var unit_of_capacity: String? = null
    var selected: Boolean = false

    var engine_status: String? = null
    var driver_data: Driver? = null

    var icon_colors: IconColors? = null
    var online: String? = null
    var time : String? = null
    var distance_unit_hour: String? = null
    var icon_color: String? = null
    var stop_duration: String? = null

    /**
     * These three lists start empty rather than null, and their types are non-null, so readers can
     * iterate them without a null check.
     */
    var sensors: ArrayList<Sensor> = ArrayList()
    var services: ArrayList<Service> = ArrayList()
    var tail: ArrayList<TailItem> = ArrayList()
}
