/*
 * Holds one device's state as read from a JSON object, with each property bound to its JSON key by
 * @SerializedName so Gson can fill it; position, speed, units, engine and driver details arrive
 * together in one value. Nested objects reuse the IconColors, Icon, Driver and DeviceData models
 * from the devices package.
 */
package android.aldevio.com.gpswoxclientv3.models.devices.devices_update

import android.aldevio.com.gpswoxclientv3.models.devices.DeviceData
import android.aldevio.com.gpswoxclientv3.models.devices.Driver
import android.aldevio.com.gpswoxclientv3.models.devices.Icon
import android.aldevio.com.gpswoxclientv3.models.devices.IconColors

import com.google.gson.annotations.SerializedName

/**
 * Only the Int and Double properties have defaults, so building this from Kotlin needs every
 * nullable argument, and the defaults of 0 and 0.0 apply only there. As a data class, equals and
 * copy cover every property, so two updates that differ only in timestamp, say 100 versus 101, are
 * unequal. Values such as power, engine_hours and stop_duration stay raw strings, and driver holds
 * a string beside the structured driver_data.
 */
data class DeviceUpdated(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("alarm")
    val alarm: Int = 0,
    @SerializedName("name")
    val name: String?,
    @SerializedName("online")
    val online: String?,
    @SerializedName("time")
    val time: String?,
    @SerializedName("timestamp")
    val timestamp: Int = 0,
    @SerializedName("acktimestamp")
    val acktimestamp: Int = 0,
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("lng")
    val lng: Double = 0.0,
    @SerializedName("course")
    val course: Int = 0,
    @SerializedName("speed")
    val speed: Int = 0,
    @SerializedName("altitude")
    val altitude: Int = 0,
    @SerializedName("icon_type")
    val icon_type: String?,
    @SerializedName("icon_color")
    val icon_color: String?,
    @SerializedName("icon_colors")
    val icon_colors: IconColors?,
    @SerializedName("icon")
    val icon: Icon?,
    @SerializedName("power")
    val power: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("protocol")
    val protocol: String?,
    @SerializedName("driver")
    val driver: String?,
    @SerializedName("driver_data")
    val driver_data: Driver?,
    @SerializedName("sensors")
    val sensors: String?,
    @SerializedName("services")
    val services: String?,
    @SerializedName("tail")
    val tail: String?,
    @SerializedName("distance_unit_hour")
    val distance_unit_hour: String?,
    @SerializedName("unit_of_distance")
    val unit_of_distance: String?,
    @SerializedName("unit_of_altitude")
    val unit_of_altitude: String?,
    @SerializedName("unit_of_capacity")
    val unit_of_capacity: String?,
    @SerializedName("stop_duration")
    val stop_duration: String?,
    @SerializedName("moved_timestamp")
    val moved_timestamp: Int = 0,
    @SerializedName("engine_status")
    val engine_status: String?,
    @SerializedName("detect_engine")
    val detect_engine: String?,
    @SerializedName("engine_hours")
    val engine_hours: String?,
    @SerializedName("total_distance")
    val total_distance: Double = 0.0,
    @SerializedName("device_data")
    val device_data: DeviceData?
)
