/*
 * Turns the reply to a sent GPRS command into a Result on the view model's fireGprsCommandEvent;
 * success needs both the success flag and a non-null body.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.SimpleCallback

class FireGprsCommandCallback(private val viewModel: GprsCommandsViewModelV2) : SimpleCallback<SuccessResponse>() {

    override fun onSimpleResponse(data: SuccessResponse?, isSuccess: Boolean, message: String) {
        if (isSuccess && data != null) {
            viewModel.fireGprsCommandEvent.value = Result.success(data)
        } else {
            // The server message becomes the Throwable's text.
            viewModel.fireGprsCommandEvent.value = Result.failure(Throwable(message))
        }
    }
}
