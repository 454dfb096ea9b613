/*
 * Gson model whose id is an integer, unlike the string ids of sibling command models.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

data class Action(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("value") val value: String = "",
    @SerializedName("title") val title: String = ""
)
