/*
 * Holds one geofence as Gson reads it from JSON, each field bound to its snake_case key. The class
 * has a no-argument constructor, so keys missing from the JSON keep the defaults shown here.
 */
package android.aldevio.com.gpswoxclientv3.models.geofences

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

class Geofence {
    @SerializedName("active")
    var active: Int? = 0
    @SerializedName("center")
    var center: Any = Any()
    @SerializedName("coordinates")
    var coordinates: String? = ""
    private var coordinatesList: List<LatLng>? = null
    @SerializedName("created_at")
    var createdAt: String? = ""
    @SerializedName("group_id")
    var groupId: Int? = 0
    @SerializedName("id")
    var id: Int? = 0
    @SerializedName("name")
    var name: String? = ""
    @SerializedName("polygon_color")
    var polygonColor: String? = ""
    /**
     * When Gson parses a JSON number into an Any field it yields a Double, so a radius of 150
     * arrives as 150.0.
     */
    @SerializedName("radius")
    var radius: Any? = 0
        private set
    @SerializedName("type")
    var type: String? = ""
    @SerializedName("updated_at")
    var updatedAt: String? = ""
    @SerializedName("user_id")
    var userId: Int? = 0

    // The radius is read as any JSON value but only set as an integer
    fun setRadius(num: Int?) {
        radius = num
    }
}
