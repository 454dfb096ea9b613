package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

/**
 * One command a device accepts (an element of the get_device_commands array). type is sent back
 * as the command type; attributes, null or empty for a command without inputs, describe the
 * values the user fills in.
 */
data class DeviceCommandsResponse(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("attributes")
    val attributes: List<Attribute>? = null
)
