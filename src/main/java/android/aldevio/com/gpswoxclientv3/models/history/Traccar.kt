/*
 * Describes one tracked device record read from JSON with Gson, where each property is tied to its
 * JSON key through @SerializedName.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * Values that look numeric, such as latitude, speed, altitude and course, are kept as strings, so
 * callers must parse them. Power and address are Any?, so they accept a JSON value of any type, or
 * null. Keys like latestPosition_id keep their JSON spelling in the annotation, so renaming a
 * property does not change parsing.
 */
data class Traccar(
         @SerializedName("id")
         val id: String,
         @SerializedName("name")
         val name: String,
         @SerializedName("uniqueId")
         val uniqueId: String,
         @SerializedName("latestPosition_id")
         val latestPositionId: String,
         @SerializedName("lastValidLatitude")
         val lastValidLatitude: String,
         @SerializedName("lastValidLongitude")
         val lastValidLongitude: String,
         @SerializedName("other")
         val other: String,
         @SerializedName("speed")
         val speed: String,
         @SerializedName("time")
         val time: String,
         @SerializedName("device_time")
         val deviceTime: String,
         @SerializedName("server_time")
         val serverTime: String,
         @SerializedName("ack_time")
         val ackTime: String,
         @SerializedName("altitude")
         val altitude: String,
         @SerializedName("course")
         val course: String,
         @SerializedName("power")
         val power: Any?,
         @SerializedName("address")
         val address: Any?,
         @SerializedName("protocol")
         val protocol: String,
         @SerializedName("latest_positions")
         val latestPositions: String,
         @SerializedName("moved_at")
         val movedAt: String
)
