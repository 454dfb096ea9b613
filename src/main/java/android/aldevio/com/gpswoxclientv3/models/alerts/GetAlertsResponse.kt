package android.aldevio.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_alerts: {"items":{"alerts":[...]}}. Missing keys leave empty lists.
 */
data class GetAlertsResponse(
    @SerializedName("items")
    val items: AlertsItems = AlertsItems()
)

/**
 * The alerts array under items. The default keeps it an empty list when that key is missing.
 */
data class AlertsItems(
    @SerializedName("alerts")
    val alerts: List<Alert> = listOf()
)
