/*
 * Keeps device icons in two lists, plain and rotating, each empty when its key is absent.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class DeviceIconsGrouped(
    @SerializedName("icon")
    val icon: List<Icon> = listOf(),
    @SerializedName("rotating")
    val rotating: List<Icon> = listOf()
)
