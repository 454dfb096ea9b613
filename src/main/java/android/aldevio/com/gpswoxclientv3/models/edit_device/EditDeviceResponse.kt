/*
 * Models the device-edit response: fuel measurements, groups, icon colours, grouped icons, icon
 * type, status and time zones, each bound to its snake_case JSON key.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * id has no annotation, so Gson reads the key "id". deviceGroups alone is nullable. Because
 * timezoneId is Any, Gson picks its runtime type from the JSON value.
 */
data class EditDeviceResponse(
    val id: Int = 1,
    @SerializedName("device_fuel_measurements")
    val deviceFuelMeasurements: List<DeviceFuelMeasurement> = listOf(),
    @SerializedName("device_groups")
    val deviceGroups: List<DeviceGroup>? = listOf(),
    @SerializedName("device_icon_colors")
    val deviceIconColors: DeviceIconColors = DeviceIconColors(),
    @SerializedName("device_icons_grouped")
    val deviceIconsGrouped: DeviceIconsGrouped = DeviceIconsGrouped(),
    @SerializedName("icons_type")
    val iconsType: IconsType = IconsType(),
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("timezone_id")
    val timezoneId: Any = Any(),
    @SerializedName("timezones")
    val timezones: List<Timezone> = listOf()
)
