/*
 * Describes the whole send-command data payload that Gson decodes: SMS and GPRS device lists,
 * their templates, commands, units, number indexes, actions, schedules, a device id and a status
 * code.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor and Gson keeps the empty
 * lists for absent keys; deviceId is typed Any?, so it holds whatever JSON type arrives and
 * callers must check it.
 */
data class SendCommandDataResponse(
    @SerializedName("devices_sms")
    val devicesSms: List<DevicesSm> = listOf(),
    @SerializedName("devices_gprs")
    val devicesGprs: List<DevicesGpr> = listOf(),
    @SerializedName("sms_templates")
    val smsTemplates: List<SmsTemplate> = listOf(),
    @SerializedName("gprs_templates")
    val gprsTemplates: List<GprsTemplate> = listOf(),
    @SerializedName("commands")
    val commands: List<Command> = listOf(),
    @SerializedName("units")
    val units: List<Unit> = listOf(),
    @SerializedName("number_index")
    val numberIndex: List<NumberIndex> = listOf(),
    @SerializedName("actions")
    val actions: List<Action> = listOf(),
    @SerializedName("device_id")
    val deviceId: Any? = Any(),
    @SerializedName("command_schedules")
    val commandSchedules: List<Any> = listOf(),
    @SerializedName("status")
    val status: Int = 0
)
