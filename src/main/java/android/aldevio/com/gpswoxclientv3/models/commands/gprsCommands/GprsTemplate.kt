/*
 * Only message is typed nullable, while id and title are non-null strings defaulting to empty.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

data class GprsTemplate(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("message") val message: String? = ""
)
