/*
 * Loads one device's history for a period and publishes it twice. historyData carries the Loading,
 * Success or Failure state of the request, and tripList holds the drive and stop groups turned
 * into Trip rows. loadHistory sets Loading at once and passes the period to the network call as a
 * map. On success it fills tripList before historyData, so observers of the success already find
 * the trips. Raw server times are rewritten into the trip row's date format along the way.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history

import android.app.Application
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.models.history.ItemX
import android.aldevio.com.gpswoxclientv3.models.history.Trip
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.maps.model.LatLng
import com.smartgpsclient.ctracspv39.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shared by the object-history screens of HistoryActivity: it loads one get_history response and
 * splits it into drive (1) and stop (2) trips for the list.
 */
class HistoryViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Mutable sources stay private behind read-only getters, so only this class posts results.
     */
    private val historyData = MutableLiveData<Result<HistoryResponse>>()
    val mHistoryData: LiveData<Result<HistoryResponse>> get() = historyData

    private val tripList = MutableLiveData<ArrayList<Trip>>()
    val mTripList: LiveData<ArrayList<Trip>> get() = tripList

    /**
     * Nothing in this class writes it; it is public and mutable so it can be set from outside.
     */
    val mSelectedTrip = MutableLiveData<ArrayList<ItemX>>()

    /**
     * The server sends "yyyy-MM-dd HH:mm:ss"; HistoryTripAdapter parses "dd-MM-yyyy HH:mm:s".
     */
    private val serverFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    /**
     * The single s prints seconds without padding: a server time of 14:05:07 becomes 14:05:7 here.
     */
    private val tripFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:s", Locale.ENGLISH)

    fun loadHistory(data: HistorySelectActivity.DeviceHistoryData) {
        historyData.value = Result.loading()

        // Jackson turns the DeviceHistoryData into a key-value map of its properties, which is
        // handed to getDeviceHistory.
        val objectsMap = ObjectMapper().convertValue(data, Map::class.java) as Map<String, Any?>

        NetworkingManager().getDeviceHistory(objectsMap.toMutableMap()).enqueue(object : Callback<HistoryResponse> {
            // On Android, Retrofit runs these callbacks on the main thread, so the LiveData values
            // are set directly. A failure without a message falls back to the generic error text.
            override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                historyData.value = Result.failure(Throwable(t.localizedMessage ?: app.getString(R.string.errorHappened)))
            }

            override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // Trips are set first, then Success, so a screen reacting to Success reads the
                    // new trip list.
                    tripList.value = buildTrips(body)
                    historyData.value = Result.success(body)
                } else if (response.errorBody() != null) {
                    historyData.value = Result.failure(Throwable(NetworkingHelper.handleErrorBody(response.errorBody()!!)), response.code())
                } else {
                    historyData.value = Result.failure(Throwable(app.getString(R.string.errorHappened)), response.code())
                }
            }
        })
    }

    /**
     * Only drive and stop groups become trips, because HistoryTripAdapter has no row for other
     * statuses.
     */
    private fun buildTrips(response: HistoryResponse): ArrayList<Trip> {
        val trips = ArrayList<Trip>()
        (response.items ?: listOf()).filter { it.status == 1 || it.status == 2 }.forEach { item ->
            val points = ArrayList<ItemX>(item.items ?: listOf())
            points.forEach { it.status = item.status }
            // Points without a position are dropped here; if none remain, start and end fall back
            // to the group's own latitude and longitude. Likewise, a group without points takes
            // both times from its own rawTime.
            val positions = points.mapNotNull { it.getPosition() }
            val ownPosition = LatLng(item.latitude, item.longitude)

            trips.add(
                Trip(
                    status = item.status,
                    item = points,
                    time = item.time ?: "",
                    startDateTime = toTripDate(points.firstOrNull()?.rawTime ?: item.rawTime),
                    endDateTime = toTripDate(points.lastOrNull()?.rawTime ?: item.rawTime),
                    distance = item.distance,
                    topSpeed = item.topSpeed,
                    avgSpeed = item.averageSpeed,
                    startPosition = positions.firstOrNull() ?: ownPosition,
                    endPosition = positions.lastOrNull() ?: ownPosition
                )
            )
        }
        return trips
    }

    /**
     * Null or unparsable text becomes Date(0), the epoch, formatted in the device's time zone, so
     * a row always gets a date string instead of failing.
     */
    private fun toTripDate(raw: String?): String {
        val date = try {
            serverFormat.parse(raw ?: "") ?: Date(0)
        } catch (e: Exception) {
            Date(0)
        }
        return tripFormat.format(date)
    }
}
