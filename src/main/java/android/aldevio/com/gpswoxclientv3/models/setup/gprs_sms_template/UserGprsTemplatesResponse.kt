package android.aldevio.com.gpswoxclientv3.models.setup.gprs_sms_template

import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.GprsTemplate

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_user_gprs_templates: {"items":{"user_gprs_templates":{"data":[...]}}}. Missing
 * keys leave an empty template list.
 */
data class UserGprsTemplatesResponse(
    @SerializedName("items")
    val items: UserGprsTemplatesItems = UserGprsTemplatesItems()
)

data class UserGprsTemplatesItems(
    @SerializedName("user_gprs_templates")
    val userGprsTemplates: UserGprsTemplates = UserGprsTemplates()
)

data class UserGprsTemplates(
    @SerializedName("data")
    val data: List<GprsTemplate> = listOf()
)
