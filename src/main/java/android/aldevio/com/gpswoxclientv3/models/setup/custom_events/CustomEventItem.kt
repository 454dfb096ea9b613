package android.aldevio.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

/**
 * One custom event: value is the event's message text (or its tag value, such as "powerCut").
 */
data class CustomEventItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("value")
    val value: String = ""
)
