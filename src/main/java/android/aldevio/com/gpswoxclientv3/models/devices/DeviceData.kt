package android.aldevio.com.gpswoxclientv3.models.devices

import android.aldevio.com.gpswoxclientv3.models.edit_device.Icon
import android.aldevio.com.gpswoxclientv3.models.edit_device.Traccar

/**
 * The device_data object of a device. Field names are the JSON keys. Every field may be missing
 * and reads as null, except tail_color, which keeps the app's default tail colour.
 */
class DeviceData {
    /**
     * The numbers are nullable, so an absent number reads as null rather than 0. Check before
     * unboxing.
     */
    var active: Int? = null
    var icon_id: Int? = null
    var icon_type: String? = null
    var icon: Icon? = null
    var imei: String? = null
    var sim_number: String? = null
    var vin: String? = null
    var device_model: String? = null
    var plate_number: String? = null
    var registration_number: String? = null
    var object_owner: String? = null
    var expiration_date: String? = null
    var fuel_measurement_id: Int? = null
    var fuel_quantity: String? = null
    var fuel_price: String? = null
    /**
     * This is the only non-null field. An absent tail_color keeps this default colour.
     */
    var tail_color: String = "#63f542"
    var tail_length: Int? = null
    var min_moving_speed: Int? = null
    var min_fuel_fillings: Int? = null
    var min_fuel_thefts: Int? = null
    var group_id: Int? = null
    var timezone_id: Int? = null
    var traccar: Traccar? = null
}
