/*
 * Gson model of a device record that maps both snake_case and camelCase JSON keys onto Kotlin
 * property names.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so there is no no-arg constructor and Gson builds instances without
 * running Kotlin's constructor; absent keys therefore arrive as null even in non-null String
 * fields, and each Any field holds whatever type Gson parsed, such as a Double, a String or a map.
 */
data class Traccar(
    @SerializedName("ack_time")
    val ackTime: String,
    @SerializedName("address")
    val address: Any,
    @SerializedName("altitude")
    val altitude: Any,
    @SerializedName("course")
    val course: Any,
    @SerializedName("device_time")
    val deviceTime: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("lastValidLatitude")
    val lastValidLatitude: Any,
    @SerializedName("lastValidLongitude")
    val lastValidLongitude: Any,
    @SerializedName("latestPosition_id")
    val latestPositionId: String,
    @SerializedName("latest_positions")
    val latestPositions: Any,
    @SerializedName("moved_at")
    val movedAt: Any,
    @SerializedName("name")
    val name: String,
    @SerializedName("other")
    val other: String,
    @SerializedName("power")
    val power: Any,
    @SerializedName("protocol")
    val protocol: String,
    @SerializedName("server_time")
    val serverTime: String,
    @SerializedName("speed")
    val speed: String,
    @SerializedName("time")
    val time: String,
    @SerializedName("uniqueId")
    val uniqueId: String
)
