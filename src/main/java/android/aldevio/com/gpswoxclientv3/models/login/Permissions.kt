/*
 * Holds the permission block of a login response as one Gson-mapped object, with one nested value
 * per permission area. Each property's @SerializedName gives the exact JSON key, and each defaults
 * to a newly built instance of its own type.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor. Gson can use it, so a permission key missing from the JSON keeps its default object
 * rather than becoming null. Keys such as "device.imei" or "device.sim_expiration_date" are
 * matched literally as single keys that contain a dot. Gson does not treat them as paths into a
 * nested "device" object. Renaming a Kotlin property is therefore safe, but editing an annotation
 * string changes which JSON key gets read.
 */
data class Permissions(
    @SerializedName("devices")
    val devices: Devices = Devices(),

    @SerializedName("alerts")
    val alerts: Alerts = Alerts(),

    @SerializedName("geofences")
    val geofences: Geofences = Geofences(),

    @SerializedName("routes")
    val routes: Routes = Routes(),

    @SerializedName("poi")
    val poi: Poi = Poi(),

    @SerializedName("reports")
    val reports: Reports = Reports(),

    @SerializedName("sms_gateway")
    val smsGateway: SmsGateway = SmsGateway(),

    @SerializedName("send_command")
    val sendCommand: SendCommand = SendCommand(),

    @SerializedName("history")
    val history: History = History(),

    @SerializedName("maintenance")
    val maintenance: Maintenance = Maintenance(),

    @SerializedName("camera")
    val camera: Camera = Camera(),

    @SerializedName("device_camera")
    val deviceCamera: DeviceCamera = DeviceCamera(),

    @SerializedName("tasks")
    val tasks: Tasks = Tasks(),

    @SerializedName("chat")
    val chat: Chat = Chat(),

    @SerializedName("device.imei")
    val deviceimei: Deviceimei = Deviceimei(),

    @SerializedName("device.sim_number")
    val devicesimNumber: DevicesimNumber = DevicesimNumber(),

    @SerializedName("device.forward")
    val deviceforward: Deviceforward = Deviceforward(),

    @SerializedName("device.protocol")
    val deviceprotocol: Deviceprotocol = Deviceprotocol(),

    @SerializedName("device.activation_date")
    val deviceactivationDate: DeviceactivationDate = DeviceactivationDate(),

    @SerializedName("device.expiration_date")
    val deviceexpirationDate: DeviceexpirationDate = DeviceexpirationDate(),

    @SerializedName("device.sim_activation_date")
    val devicesimActivationDate: DevicesimActivationDate = DevicesimActivationDate(),

    @SerializedName("device.sim_expiration_date")
    val devicesimExpirationDate: DevicesimExpirationDate = DevicesimExpirationDate(),

    @SerializedName("sharing")
    val sharing: Sharing = Sharing(),

    @SerializedName("checklist_template")
    val checklistTemplate: ChecklistTemplate = ChecklistTemplate(),

    @SerializedName("checklist")
    val checklist: Checklist = Checklist(),

    @SerializedName("checklist_activity")
    val checklistActivity: ChecklistActivity = ChecklistActivity(),

    @SerializedName("checklist_qr_code")
    val checklistQrCode: ChecklistQrCode = ChecklistQrCode(),
)
