/*
 * Issues the network calls for a device's history screen and pushes results or errors back into
 * the owning view model. Both requests convert the request object into a string-keyed map with
 * Jackson and pass that map to NetworkingManager, with results arriving on Retrofit callbacks.
 * Successful data goes to prepareIncomedData or setHistoryMessagesDataList, while each failure,
 * error body or empty result goes to setGlobalActivityError, with "NULL" marking an empty result.
 * Message fetching is paged: the two counters persist across calls, so repeated calls walk forward
 * until the server-reported last page is passed.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log

import com.fasterxml.jackson.databind.ObjectMapper
import com.smartgpsclient.ctracspv39.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryDetailsRepository( val viewModel: HistoryDetailsViewModel, val app: Application) {

    /**
     * Next message page to request; starts at 1 and advances only after a successful message
     * response.
     */
    var historyMessgaesPage: Int= 1
    /**
     * Last page reported by the server; starting at 1 lets the first request through the guard.
     */
    var lastHistoryMessagePage: Int = 1

    fun getDeviceHistory(data: HistorySelectActivity.DeviceHistoryData){
        // Jackson maps the object's bean properties to map entries, and toMap below copies them
        // into a new read-only map.
        val objectsMap = ObjectMapper().convertValue(data, Map::class.java) as Map<String, Any>

        val mapedObjects = objectsMap.toMap()

        Log.e("maped", mapedObjects.toString())


        NetworkingManager().getDeviceHistory(mapedObjects).enqueue(object : Callback<HistoryResponse> {
            override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                // Falls back to a generic localized message when the throwable carries none.
                val errorMessage = t.localizedMessage ?: app.getString(R.string.errorHappened)
                viewModel.setGlobalActivityError(errorMessage)
            }

            override fun onResponse(call: Call<HistoryResponse>, res: Response<HistoryResponse>) {
                if (res.isSuccessful && res.body() != null) {
                    val responseData = res.body()!!
                    // An empty items list is reported as "NULL" rather than as data.
                    if (responseData.items.size > 0) {
                        viewModel.prepareIncomedData(responseData)
                    }else{
                        viewModel.setGlobalActivityError("NULL")
                    }

                } else if (res.errorBody() != null) {
                    // The error body is passed to NetworkingHelper to produce the message that is
                    // shown.
                    val errorMessage = NetworkingHelper.handleErrorBody(res.errorBody()!!)
                    viewModel.setGlobalActivityError(errorMessage)
                } else {
                    viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                }
            }
        })
    }

    fun fetchHistoryMessages(deviceData: HistorySelectActivity.DeviceHistoryData) {
        // Stops requesting once the counter passes the last page: with lastPage 3, pages 1, 2 and
        // 3 are fetched, the counter then reads 4, and later calls do nothing. Because the counter
        // advances only in the callback, two calls made before a response both request the same
        // page.
        if (lastHistoryMessagePage >= historyMessgaesPage) {
            val objectsMap = ObjectMapper().convertValue(deviceData, Map::class.java) as Map<String, Any>

            val mapedObjects = objectsMap.toMap()

            Log.e("maped", mapedObjects.toString())

            NetworkingManager().getDeviceHistoryMessages(mapedObjects, historyMessgaesPage)
                    .enqueue(object : Callback<HistoryMessagesResponse> {
                        override fun onFailure(call: Call<HistoryMessagesResponse>, t: Throwable) {
                            val errorMessage = t.localizedMessage ?: app.getString(R.string.errorHappened)
                            viewModel.setGlobalActivityError(errorMessage)

                        }

                        override fun onResponse(call: Call<HistoryMessagesResponse>, res: Response<HistoryMessagesResponse>) {
                            if (res.isSuccessful && res.body() != null) {
                                val responseData = res.body()!!
                                // Both counters update before the total check, so a page with no
                                // messages still advances paging.
                                lastHistoryMessagePage = responseData.messages.lastPage
                                historyMessgaesPage++

                                if (responseData.messages.total.toInt() > 0) {
                                    viewModel.setHistoryMessagesDataList(responseData.messages.data)
                                }else{
                                    viewModel.setGlobalActivityError("NULL")
                                }

                            } else if (res.errorBody() != null) {
                                val errorMessage = NetworkingHelper.handleErrorBody(res.errorBody()!!)
                                viewModel.setGlobalActivityError(errorMessage)
                            } else {
                                viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                            }
                        }
                    })
        }
    }

}
