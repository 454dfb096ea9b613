package android.aldevio.com.gpswoxclientv3.sharing

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.base.toResult
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.sharing.ShareLinkResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.aldevio.com.gpswoxclientv3.widget.SingleLiveEvent

import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Duration and selected device data holder with observables.
 * Also requests the shareable link from the server.
 */
class LocationShareViewModel : ViewModel() {

    val selectedDeviceEvent: SingleLiveEvent<Device> =
        SingleLiveEvent()

    val selectedDurationEvent: SingleLiveEvent<Int> =
        SingleLiveEvent()

    val getSharedResponseEvent: SingleLiveEvent<Result<ShareLinkResponse>> =
        SingleLiveEvent()

    /**
     * Requests a shareable link for the selected device and duration; a duration of -1
     * requests a link without duration limit.
     * This is a network request implemented with Retrofit components.
     */
    fun callGetSharableLink() {

        // Without a selected device the title ends with an empty name and the id falls back to 0.
        val title = "M Sharing ${selectedDeviceEvent.value?.name ?: ""}"
        val deviceId = selectedDeviceEvent.value?.id ?: 0
        // With no duration chosen this sends 0, which is sent as a timed "duration" request.
        val selectedDuration = selectedDurationEvent.value ?: 0

        // -1 switches the unit type to "none", e.g. -1 sends "none" with "-1", while 30 sends
        // "duration" with "30".
        val durationUnitType = if (selectedDuration == -1) "none" else "duration"

        // Loading is posted before the call so the screen can show progress until a result or
        // failure arrives.
        getSharedResponseEvent.value = Result.loading()

        val shareApi =
            NetworkingManager().getSharableLink(
                "1",
                title,
                deviceId.toString(),
                "0",
                durationUnitType,
                selectedDuration.toString()
            )
        shareApi.enqueue(object : Callback<ShareLinkResponse> {

            override fun onResponse(
                call: Call<ShareLinkResponse>,
                response: Response<ShareLinkResponse>
            ) {
                // Callbacks run on the main thread under Retrofit on Android, so setting value
                // directly is allowed here.
                getSharedResponseEvent.value = response.toResult()
            }

            override fun onFailure(call: Call<ShareLinkResponse>, t: Throwable) {
                // Network or parsing errors become a failure result rather than leaving the
                // loading state in place.
                getSharedResponseEvent.value = Result.failure(t)
            }

        })
    }
}
