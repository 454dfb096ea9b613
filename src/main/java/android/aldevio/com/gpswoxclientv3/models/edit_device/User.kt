/*
 * Holds one user record as decoded by Gson, with each constructor property bound to the JSON key
 * named in its @SerializedName annotation, so Kotlin names can differ from the snake_case keys.
 * Nested objects are decoded into AvailableMaps, MapControls and Settings, and the other fields
 * stay flat values.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever Gson builds for that key, such as a String, a Double for a
 * number, or null. Gson sets fields by reflection, so a key missing from the JSON leaves even a
 * non-null property null.
 */
data class User(
    @SerializedName("active")
    val active: Int,
    @SerializedName("api_hash_expire")
    val apiHashExpire: Any,
    @SerializedName("available_maps")
    val availableMaps: AvailableMaps,
    @SerializedName("billing_plan_id")
    val billingPlanId: Any,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("devices_limit")
    val devicesLimit: Any,
    @SerializedName("email")
    val email: String,
    @SerializedName("group_id")
    val groupId: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("loged_at")
    val logedAt: String,
    @SerializedName("manager_id")
    val managerId: Any,
    @SerializedName("map_controls")
    val mapControls: MapControls,
    @SerializedName("map_id")
    val mapId: Int,
    @SerializedName("open_device_groups")
    val openDeviceGroups: String,
    @SerializedName("open_geofence_groups")
    val openGeofenceGroups: String,
    @SerializedName("settings")
    val settings: Settings,
    @SerializedName("sms_gateway")
    val smsGateway: String,
    @SerializedName("sms_gateway_app_date")
    val smsGatewayAppDate: String,
    @SerializedName("sms_gateway_params")
    val smsGatewayParams: Boolean,
    @SerializedName("sms_gateway_url")
    val smsGatewayUrl: Any,
    @SerializedName("subscription_expiration")
    val subscriptionExpiration: String,
    @SerializedName("timezone_id")
    val timezoneId: Int,
    @SerializedName("top_toolbar_open")
    val topToolbarOpen: String,
    @SerializedName("unit_of_altitude")
    val unitOfAltitude: String,
    @SerializedName("unit_of_capacity")
    val unitOfCapacity: String,
    @SerializedName("unit_of_distance")
    val unitOfDistance: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("week_start_day")
    val weekStartDay: String
)
