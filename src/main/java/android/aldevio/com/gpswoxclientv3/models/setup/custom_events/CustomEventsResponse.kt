package android.aldevio.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_custom_events: the user's custom events, empty when the key is absent.
 */
data class CustomEventsResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: List<CustomEventItem> = listOf()
)
