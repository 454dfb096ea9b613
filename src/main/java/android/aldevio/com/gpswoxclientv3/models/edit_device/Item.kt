/*
 * Holds one device record decoded by Gson from JSON, with each property bound through
 * @SerializedName to its snake_case key, so a Kotlin property can be renamed freely but the
 * annotation string must keep matching the JSON key. The nested objects are decoded into their own
 * types Forward, IconColors and Traccar, and the users array becomes a list of UserX.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Dates, counts, prices and flags are declared as String, so callers must parse them into numbers,
 * booleans or dates themselves. The properties typed Any take whatever Gson builds for the raw
 * JSON value: null for null, String for a string, Double for any number (so 7 arrives as 7.0), a
 * map for an object and a list for an array. Callers must check the runtime type before casting.
 * As a data class, equality, hashCode and copy cover every property listed here.
 */
data class Item(
    @SerializedName("active")
    val active: String, 
    @SerializedName("additional_notes")
    val additionalNotes: String, 
    @SerializedName("created_at")
    val createdAt: String, 
    @SerializedName("current_driver_id")
    val currentDriverId: Any, 
    @SerializedName("currents")
    val currents: Any, 
    @SerializedName("deleted")
    val deleted: String, 
    @SerializedName("detect_engine")
    val detectEngine: String, 
    @SerializedName("device_model")
    val deviceModel: String, 
    @SerializedName("engine_hours")
    val engineHours: String, 
    @SerializedName("expiration_date")
    val expirationDate: Any, 
    @SerializedName("forward")
    val forward: Forward, 
    @SerializedName("fuel_measurement_id")
    val fuelMeasurementId: String, 
    @SerializedName("fuel_per_km")
    val fuelPerKm: String, 
    @SerializedName("fuel_price")
    val fuelPrice: String, 
    @SerializedName("fuel_quantity")
    val fuelQuantity: String, 
    @SerializedName("gprs_templates_only")
    val gprsTemplatesOnly: String, 
    @SerializedName("icon_colors")
    val iconColors: IconColors, 
    @SerializedName("icon_id")
    val iconId: String, 
    @SerializedName("id")
    val id: String, 
    @SerializedName("imei")
    val imei: String, 
    @SerializedName("installation_date")
    val installationDate: String, 
    @SerializedName("min_fuel_fillings")
    val minFuelFillings: String, 
    @SerializedName("min_fuel_thefts")
    val minFuelThefts: String, 
    @SerializedName("min_moving_speed")
    val minMovingSpeed: String, 
    @SerializedName("name")
    val name: String, 
    @SerializedName("object_owner")
    val objectOwner: String, 
    @SerializedName("parameters")
    val parameters: String, 
    @SerializedName("plate_number")
    val plateNumber: String, 
    @SerializedName("registration_number")
    val registrationNumber: String, 
    @SerializedName("sim_activation_date")
    val simActivationDate: String, 
    @SerializedName("sim_expiration_date")
    val simExpirationDate: String, 
    @SerializedName("sim_number")
    val simNumber: String, 
    @SerializedName("snap_to_road")
    val snapToRoad: String, 
    @SerializedName("stop_duration")
    val stopDuration: String, 
    @SerializedName("tail_color")
    val tailColor: String, 
    @SerializedName("tail_length")
    val tailLength: String, 
    @SerializedName("timezone_id")
    val timezoneId: Any, 
    @SerializedName("traccar")
    val traccar: Traccar, 
    @SerializedName("traccar_device_id")
    val traccarDeviceId: String, 
    @SerializedName("updated_at")
    val updatedAt: String, 
    @SerializedName("user_id")
    val userId: Any, 
    @SerializedName("users")
    val users: List<UserX>, 
    @SerializedName("valid_by_avg_speed")
    val validByAvgSpeed: String, 
    @SerializedName("vin")
    val vin: String
)
