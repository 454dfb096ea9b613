package android.aldevio.com.gpswoxclientv3.models.poi.icons

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_map_icons: the icons a POI can use, empty when the key is absent.
 */
data class GetPoiIconsResponse(
    @SerializedName("items")
    val items: List<PoiIcon> = listOf()
)
