/*
 * Same shape as DevicesGpr: a string id and value, both empty by default.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

data class DevicesSm(
    @SerializedName("id") val id: String = "",
    @SerializedName("value") val value: String = ""
)
