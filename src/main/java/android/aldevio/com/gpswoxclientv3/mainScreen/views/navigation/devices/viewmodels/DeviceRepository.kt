/*
 * Sends a request to change a device's active status and reports the outcome back to the owning
 * DevicesViewModel. changeDeviceActiveStatus first validates the device, then makeUpdateCall
 * enqueues the network call. The callback passes either the device or an error code string to the
 * view model.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceRepository(val viewModel: DevicesViewModel) {


    fun changeDeviceActiveStatus(device: Device) {
        // The check passes when device_data and its active field are both non-null. Otherwise no
        // request is sent and the view model gets an error code.
        if (deviceValid(device.id, device.device_data?.active)) {
            makeUpdateCall(device)
        } else {
            viewModel.setErrorMessage("response_just_error")
        }
    }

    private fun makeUpdateCall(device: Device) {
        // This !! does not throw on this path, because changeDeviceActiveStatus calls this only
        // after deviceValid confirmed active is non-null.
        val active = device.device_data?.active!!

        val call = NetworkingManager.invoke().changeDeviceActiveStatus(
            device.id,
            active
        )

        // enqueue runs the request asynchronously. On Android, Retrofit delivers these callbacks
        // on the main thread, which the view model's LiveData setValue requires.
        call.enqueue(object: Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (response.isSuccessful) {
                    viewModel.setSuccessInfo(device)
                } else {
                    // A non-success status with a body gives a message parsed by NetworkingHelper.
                    // Without a body, a fixed code is used.
                    if (response.errorBody() != null) {
                        val errorMessage = NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        viewModel.setErrorMessage(errorMessage)
                    } else {
                        viewModel.setErrorMessage("response_error_no_message")
                    }
                }

            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                viewModel.setErrorMessage("response_just_error")
            }

        })
    }

    private fun deviceValid(id: Int, active: Int?): Boolean {
        if (active != null) {
            return true
        }
        return false
    }
}
