/*
 * Runs three asynchronous network calls through NetworkingManager and hands every outcome to the
 * GprsCommandsViewModel it was built with, so no method returns a value. Each callback follows the
 * same path: a successful response with a body goes to the matching view model setter, a
 * successful response without a body reports the HTTP message, an unsuccessful response reports
 * the parsed error body or the generic errorHappened string, and a transport failure reports the
 * throwable's message. Results and errors therefore reach the UI only through the view model's
 * LiveData setters.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.SendCommandDataResponse
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager

import com.smartgpsclient.ctracspv39.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the view model as a plain reference and the Application only for reading string resources.
 */
class GprsCommandsRepository(val viewModel: GprsCommandsViewModel, val app: Application) {

    /**
     * Get the send command data ( Send command types )
     */
    fun getData() {
        // On success the command types go to setSendCommandData; every other outcome ends in
        // setGlobalError, so observers see either data or an error string.
        NetworkingManager.invoke().getSendCommandData().enqueue(object : Callback<SendCommandDataResponse> {
            override fun onResponse(call: Call<SendCommandDataResponse>, response: Response<SendCommandDataResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        viewModel.setSendCommandData(body)
                    } else {
                        // A successful status without a body still counts as an error, using the
                        // HTTP status message, which may be empty.
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        // The non-null assertion rests on the errorBody() check just above.
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }

            }

            override fun onFailure(call: Call<SendCommandDataResponse>, t: Throwable) {
                // localizedMessage can be null, so the generic errorHappened string is used in its
                // place.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }

    /**
     * Load the allowed commands for the selected device
     * @param id : String, The device id.
     */
    fun getDeviceCommands(id: String) {
        // id.toInt() throws NumberFormatException for a non-numeric id before any request is
        // queued; the view model's getSelectedDeviceCommands converts the same id first, so such
        // an id fails there.
        NetworkingManager.invoke().getDeviceCommands(id.toInt()).enqueue(object : Callback<List<DeviceCommandsResponse>> {
            override fun onResponse(call: Call<List<DeviceCommandsResponse>>, response: Response<List<DeviceCommandsResponse>>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        viewModel.setDeviceCommands(body)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }

            override fun onFailure(call: Call<List<DeviceCommandsResponse>>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }

    /**
     * Send the GPRS command
     * @param deviceId : Int, The device id.
     * @param selectedCommandType : String, The command type.
     * @param additionalData : Map<String, Any>, additional data to send.
     */
    fun sendCommand(deviceId: Int, selectedCommandType: String, additionalData: Map<String, Any?>?) {
        NetworkingManager.invoke().sendGprsCommand(deviceId, selectedCommandType, additionalData).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // Only the presence of a body matters here; its contents are not read.
                        viewModel.setSuccessMessage(true)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }

            }

            // A failed request never sets the success LiveData, so it keeps whatever value it
            // already held.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }
}
