package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

/**
 * One input of a command. type is "select" (pick one of options), "string" or "text"; name is
 * the parameter name sent with the command; default and description may be null.
 */
data class Attribute(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("default")
    val default: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("options")
    val options: List<Option> = listOf()
)
