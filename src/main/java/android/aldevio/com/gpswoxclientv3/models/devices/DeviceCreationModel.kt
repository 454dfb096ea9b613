/*
 * Holds the values for creating a new device, each with a default in place before anything sets
 * it. Text fields start empty, most ids start at 0, and tail and icon settings start with preset
 * colours and types. toString joins every field into one pipe-delimited string for reading or
 * logging.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

class DeviceCreationModel {
    var name: String = ""
    var imei:String = ""
    var sim_number:String = ""
    var vin:String = ""
    var device_model:String = ""
    var expiration_date:String = ""
    var plate_number:String = ""
    var registration_number:String = ""
    var object_owner:String = ""
    var additional_notes:String = ""
    var icon_id:Int=0
    /**
     * Unlike the other ids, which start at 0, fuel_measurement_id starts at 1.
     */
    var fuel_measurement_id:Int=1
    var tail_length:Int=0
    /**
     * The tail colour is a hex RGB string with a leading hash sign.
     */
    var tail_color:String="#63f542"
    var device_icons_type:String="arrow"
    var timezone_id:Int=0
    var group_id:Int=0
    var min_moving_speed:Int=1
    var min_fuel_fillings:Int=1
    var min_fuel_thefts:Int=1
    /**
     * The fuel quantity and price are kept as strings, with "0" as the default for each.
     */
    var fuel_quantity:String="0"
    var fuel_price:String="0"
    var icon_moving:String="green"
    var icon_stopped:String="yellow"
    var icon_offline:String="red"
    var icon_engine:String="yellow"

    /**
     * Writes each field as "|key value|", so an empty text field shows as a key followed by a
     * space.
     */
    override fun toString(): String {
        return " |name $name| " +
                " |imei $imei| |name $name| |expiration_date $expiration_date| |icon_id $icon_id| |fuel_measurement_id $fuel_measurement_id| |tail_length $tail_length| |tail_color $tail_color| |min_moving_speed $min_moving_speed| |min_fuel_fillings $min_fuel_fillings| |min_fuel_thefts $min_fuel_thefts| |fuel_quantity $fuel_quantity| |fuel_price $fuel_price| |group_id $group_id| |device_icons_type $device_icons_type| |timezone_id $timezone_id| |icon_moving $icon_moving| |icon_stopped $icon_stopped| |icon_offline $icon_offline| |icon_engine $icon_engine| " +
                " |sim_number $sim_number| |vin $vin| " +
                " |device_model $device_model| " +
                " |plate_number $plate_number| " +
                " |registration_number $registration_number| " +
                " |object_owner $object_owner| |additional_notes $additional_notes|"
    }
}
