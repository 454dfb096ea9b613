package android.aldevio.com.gpswoxclientv3.models.notifications

import android.aldevio.com.gpswoxclientv3.models.CallError

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_events. notificationsData is the page under "items". errorBody is not read from
 * JSON: the caller fills it when the request failed, and it stays null on success.
 */
data class NotificationsResult(
    @SerializedName("items")
    val notificationsData: NotificationsData? = null,
    var errorBody: CallError? = null
)
