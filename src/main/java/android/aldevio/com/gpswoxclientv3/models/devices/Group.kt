/*
 * Immutable group id and title, compared by both values.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

data class Group(val group_id: Int,
                 val group_title: String)
