package android.aldevio.com.gpswoxclientv3.models.poi.icons

import com.google.gson.annotations.SerializedName

/**
 * One POI icon: url is the full image address. shouldBeSelected is local selection state only.
 */
data class PoiIcon(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("url")
    val url: String = "",
    var shouldBeSelected: Boolean = false
)
