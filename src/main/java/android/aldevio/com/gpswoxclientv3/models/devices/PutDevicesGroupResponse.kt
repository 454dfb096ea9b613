/*
 * Immutable status and id pair, compared by value.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

data class PutDevicesGroupResponse (
    val status: Int,
    val id: Int
)
