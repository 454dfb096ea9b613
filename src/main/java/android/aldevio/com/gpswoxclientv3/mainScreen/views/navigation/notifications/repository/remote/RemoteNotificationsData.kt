package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.remote

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.NotificationsRepository
import android.aldevio.com.gpswoxclientv3.models.CallError
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.models.notifications.NotificationsResult
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.content.Context

import com.smartgpsclient.ctracspv39.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the user's events page by page (get_events) and hands the repository the page's result and
 * the whole list loaded so far. Page 0 starts the list again.
 */
class RemoteNotificationsData(val context: Context,
                              val repository: NotificationsRepository) {

    /**
     * Outlives single requests. Only a successful page 0 clears it, so fetching the same page
     * twice appends its events twice.
     */
    private val loadedEvents = ArrayList<Event>()

    fun fetchNotifications(page: Int) {
        // Retrofit runs these callbacks on the Android main thread, which the view model's value
        // assignments need.
        NetworkingManager().fetchEvents(page).enqueue(object : Callback<NotificationsResult> {

            // Failures publish only an error result; no list is sent.
            override fun onFailure(call: Call<NotificationsResult>, t: Throwable) {
                val message = t.localizedMessage ?: context.getString(R.string.errorHappened)
                // -99 is how the screen knows the server could not be reached.
                val status = if (message.contains("Failed to connect")) -99 else -1
                repository.setNotificationsData(NotificationsResult(errorBody = CallError(status, message)))
            }

            override fun onResponse(call: Call<NotificationsResult>, response: Response<NotificationsResult>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // Cleared only after page 0 succeeds, so a failed refresh keeps the events
                    // already loaded.
                    if (page == 0) loadedEvents.clear()
                    // A body without events still publishes the list, unchanged.
                    loadedEvents.addAll(body.notificationsData?.eventsList.orEmpty())
                    repository.setNotificationsData(body)
                    // A new list each time, so the adapter sees a change.
                    repository.setNotificationsList(ArrayList(loadedEvents))
                } else if (response.isSuccessful) {
                    // -98: an answer without a body.
                    repository.setNotificationsData(NotificationsResult(errorBody = CallError(-98, context.getString(R.string.errorHappened))))
                } else {
                    val message = NetworkingHelper.handleErrorBody(context, response.errorBody())
                    repository.setNotificationsData(NotificationsResult(errorBody = CallError(response.code(), message)))
                }
            }
        })
    }
}
