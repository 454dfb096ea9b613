/*
 * Holds the fields sent when saving a service for a device, with snake_case property names that a
 * field-name-based serializer would write unchanged.
 */
package android.aldevio.com.gpswoxclientv3.models.services

data class SaveServiceObject(
    val device_id: Int,
    val name: String,
    val expiration_by: String,
    val interval: String,
    val last_service: String,
    val trigger_event_left: String,
    val renew_after_expiration: Int,
    val email: String,
    val description: String
)
