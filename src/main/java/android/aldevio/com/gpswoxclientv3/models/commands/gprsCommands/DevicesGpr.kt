/*
 * Gson model of a string id and value pair, both defaulting to empty.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

data class DevicesGpr(
    @SerializedName("id") val id: String = "",
    @SerializedName("value") val value: String = ""
)
