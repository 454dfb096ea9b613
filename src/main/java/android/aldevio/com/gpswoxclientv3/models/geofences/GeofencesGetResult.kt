package android.aldevio.com.gpswoxclientv3.models.geofences

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_geofences: {"items":{"geofences":[...]}}. Either level is null when the server
 * leaves it out.
 */
data class GeofencesGetResult(
    @SerializedName("items")
    val items: GeofencesItems? = null
)

/**
 * The geofences list is null, not empty, when absent, so readers must check it.
 */
data class GeofencesItems(
    @SerializedName("geofences")
    val geofences: List<Geofence>? = null
)
