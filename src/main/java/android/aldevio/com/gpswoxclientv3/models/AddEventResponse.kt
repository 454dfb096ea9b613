package android.aldevio.com.gpswoxclientv3.models

import com.google.gson.annotations.SerializedName

/**
 * Reply of add_custom_event. item is the created event, null when the server sent none.
 */
data class AddEventResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("item")
    val item: AddedEvent? = null
)

/**
 * Only the created event's id is read. It reads 0 when the id key is absent.
 */
data class AddedEvent(
    @SerializedName("id")
    val id: Int = 0
)
