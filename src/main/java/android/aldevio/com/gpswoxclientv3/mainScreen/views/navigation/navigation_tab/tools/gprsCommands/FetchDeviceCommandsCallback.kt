/*
 * Turns the device-commands network reply into a Result on the view model's
 * fetchGprsCommandsEvent, so its observers get either the command list or a failure that carries
 * the server message.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.SimpleCallback

class FetchDeviceCommandsCallback(private val viewModel: GprsCommandsViewModelV2) : SimpleCallback<List<DeviceCommandsResponse>>() {

    override fun onSimpleResponse(data: List<DeviceCommandsResponse>?, isSuccess: Boolean, message: String) {
        // A success flag with a null body still counts as a failure.
        if (isSuccess && data != null) {
            viewModel.fetchGprsCommandsEvent.value = Result.success(data)
        } else {
            viewModel.fetchGprsCommandsEvent.value = Result.failure(Throwable(message))
        }
    }
}
