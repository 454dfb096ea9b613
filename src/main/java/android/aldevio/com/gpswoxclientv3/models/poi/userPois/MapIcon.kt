package android.aldevio.com.gpswoxclientv3.models.poi.userPois

import android.aldevio.com.gpswoxclientv3.models.poi.icons.PoiIcon

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.gson.annotations.SerializedName

/**
 * One POI of the user. active is the text flag "1" or "0". coordinates is a JSON object text
 * {"lat":..,"lng":..}. mapIcon is the icon drawn for it.
 */
data class MapIcon(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("active")
    var active: String = "0",
    @SerializedName("coordinates")
    val coordinates: String = "",
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("map_icon")
    val mapIcon: PoiIcon = PoiIcon()
) {
    /**
     * The loaded icon image; transient, so it is never part of the JSON.
     */
    @Transient
    var iconBitmapDescriptor: BitmapDescriptor? = null
}
