package android.aldevio.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_custom_events_by_device: {"custom_events":{"items":[{"id":..,"value":..}]}}.
 * Missing keys leave an empty list.
 */
data class CustomEventResponseWrapper(
    @SerializedName("custom_events")
    val customEvent: CustomEvent = CustomEvent()
)

/**
 * The items array of custom_events. The default keeps it empty rather than null when the key is
 * missing.
 */
data class CustomEvent(
    @SerializedName("items")
    val items: List<CustomEventItem> = listOf()
)
