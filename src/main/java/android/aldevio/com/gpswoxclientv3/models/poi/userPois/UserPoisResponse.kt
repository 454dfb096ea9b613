package android.aldevio.com.gpswoxclientv3.models.poi.userPois

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_user_map_icons: {"items":{"mapIcons":[...]}}. Missing keys leave an empty list.
 */
data class UserPoisResponse(
    @SerializedName("items")
    val items: UserPoisItems = UserPoisItems()
)

/**
 * The key is mapIcons in camel case, unlike the snake case keys elsewhere. The list is empty when
 * the key is absent.
 */
data class UserPoisItems(
    @SerializedName("mapIcons")
    val mapIcons: List<MapIcon> = listOf()
)
