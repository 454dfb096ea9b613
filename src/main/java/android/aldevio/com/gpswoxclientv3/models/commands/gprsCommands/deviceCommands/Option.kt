package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

/**
 * One choice of a "select" attribute: id is the value sent, title the text shown.
 */
data class Option(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String = ""
)
