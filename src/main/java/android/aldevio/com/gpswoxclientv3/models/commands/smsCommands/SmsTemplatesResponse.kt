/*
 * Each nested level has a default, which gives Gson a no-argument constructor, so callers reach
 * items.userSmsTemplates.data without null checks.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.smsCommands

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_user_sms_templates: {"items":{"user_sms_templates":{"data":[...]}}}. Missing keys
 * leave an empty template list.
 */
data class SmsTemplatesResponse(
    @SerializedName("items")
    val items: SmsTemplatesItems = SmsTemplatesItems()
)

data class SmsTemplatesItems(
    @SerializedName("user_sms_templates")
    val userSmsTemplates: UserSmsTemplates = UserSmsTemplates()
)

data class UserSmsTemplates(
    @SerializedName("data")
    val data: List<Data> = listOf()
)
