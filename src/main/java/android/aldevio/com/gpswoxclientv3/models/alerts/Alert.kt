package android.aldevio.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

/**
 * One alert of the user. type is the alert kind ("overspeed", "offline_duration", "distance",
 * "geofence_in", "geofence_out", "geofence_inout", "custom"...), devices the ids of the devices it
 * watches.
 */
data class Alert(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("devices")
    val devices: List<Int> = listOf()
)
