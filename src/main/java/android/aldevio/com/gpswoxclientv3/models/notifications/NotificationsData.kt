package android.aldevio.com.gpswoxclientv3.models.notifications

import com.google.gson.annotations.SerializedName

/**
 * One page of events. last_page is null when the server leaves it out; the events default to an
 * empty list.
 */
data class NotificationsData(
    @SerializedName("last_page")
    val last_page: Int? = null,
    @SerializedName("data")
    val eventsList: List<Event> = listOf()
)
