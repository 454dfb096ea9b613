/*
 * Holds one service record parsed by Gson, where each @SerializedName maps a snake_case JSON key
 * such as user_id or last_service onto a camelCase property.
 */
package android.aldevio.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * Only expiresDate and remindDate are declared nullable; the rest are non-null. Being a data
 * class, it gets equals, hashCode, copy and componentN over all eighteen fields in declaration
 * order.
 */
data class Data(
        @SerializedName("id")
    val id: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("device_id")
    val deviceId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("expiration_by")
    val expirationBy: String,
    @SerializedName("interval")
    val interval: Int,
    @SerializedName("last_service")
    val lastService: String,
    @SerializedName("trigger_event_left")
    val triggerEventLeft: Int,
    @SerializedName("renew_after_expiration")
    val renewAfterExpiration: Boolean,
    @SerializedName("expires")
    val expires: String,
    @SerializedName("expires_date")
    val expiresDate: String?,
    @SerializedName("remind")
    val remind: Int,
    @SerializedName("remind_date")
    val remindDate: String?,
    @SerializedName("event_sent")
    val eventSent: Boolean,
    @SerializedName("expired")
    val expired: Boolean,
    @SerializedName("email")
    val email: String,
    @SerializedName("mobile_phone")
    val mobilePhone: String,
    @SerializedName("description")
    val description: String
)
