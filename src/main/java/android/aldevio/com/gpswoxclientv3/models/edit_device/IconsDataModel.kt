/*
 * Gson model bundling an icon id with nested icon colours, grouped icons and icon types; the three
 * nested parts are var, so they can be replaced.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * icon_id has no SerializedName, so Gson reads it from the JSON key icon_id.
 */
data class IconsDataModel(
    val icon_id: Int = 0,
    @SerializedName("device_icon_colors")
    var deviceIconColors: DeviceIconColors = DeviceIconColors(),
    @SerializedName("device_icons_grouped")
    var deviceIconsGrouped: DeviceIconsGrouped = DeviceIconsGrouped(),
    @SerializedName("icons_type")
    var iconsType: IconsType = IconsType()
)
