/*
 * Gson model that maps the snake_case keys of the service creation data onto camelCase properties.
 */
package android.aldevio.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON keep these defaults.
 */
data class ServiceCreationDataResponse(
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("odometer_value")
    val odometerValue: String = "",
    @SerializedName("engine_hours_value")
    val engineHoursValue: String = "",
    @SerializedName("expiration_by")
    val expirationBy: ExpirationBy = ExpirationBy()
)
