/*
 * Fetches one page of a device's events through NetworkingManager and reports the outcome to the
 * owning DeviceEventsViewModel instead of returning it. Retrofit's enqueue runs the call
 * asynchronously. A successful body first sets the last page number and then appends the events.
 * An error body, or any other failure, ends in setErrorMessage.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceEvents.viewmodelRepository

import android.aldevio.com.gpswoxclientv3.models.notifications.NotificationsResult
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceEventsRepository(val viewModel: DeviceEventsViewModel) {

    fun getDeviceEvents(page: Int, id: Int) {

        val deviceEvents = NetworkingManager().getDeviceEvents(page,id)

        deviceEvents.enqueue(object : Callback<NotificationsResult> {

            // A failure whose throwable has no localized message posts the generic error marker.
            override fun onFailure(call: Call<NotificationsResult>, t: Throwable) {
                val msg = t.localizedMessage
                msg?.let {
                    viewModel.setErrorMessage(it)
                } ?: viewModel.setErrorMessage("response_just_error")
            }

            override fun onResponse(
                call: Call<NotificationsResult>,
                response: Response<NotificationsResult>
            ) {
                if (response.isSuccessful && response.body() != null) {

                    val responseData = response.body()!!
                    // The last page is stored before the list is posted, so getNextPage's bounds
                    // check already sees it when the append completes; a body without
                    // notificationsData throws here and no list is delivered.
                    viewModel.setLastPage(responseData.notificationsData?.last_page ?: throw NullPointerException())
                    viewModel.setDeviceEventsList(responseData.notificationsData.eventsList)
                } else if (response.errorBody() != null) {

                    val errorBody: ResponseBody = response.errorBody()!!
                    viewModel.setErrorMessage(NetworkingHelper.handleErrorBody(errorBody))

                } else {
                    viewModel.setErrorMessage("response_just_error")
                }
            }
        })
    }
}
