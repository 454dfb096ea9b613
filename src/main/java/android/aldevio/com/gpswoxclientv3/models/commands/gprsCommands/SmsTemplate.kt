/*
 * Holds one sms_templates entry decoded by Gson; unlike title, message is nullable, so a JSON null
 * reaches callers as null.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

data class SmsTemplate(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("message")
    val message: String? = ""
)
