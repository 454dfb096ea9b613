package android.aldevio.com.gpswoxclientv3.models.setup.sms_template

import android.aldevio.com.gpswoxclientv3.models.commands.smsCommands.SmsTemplatesResponse

/**
 * get_user_sms_templates answers with the same page as the SMS command screen reads.
 */
typealias UserSmsTemplateResponse = SmsTemplatesResponse
