/*
 * Runs the Retrofit calls for a device's services and pushes every outcome into the
 * ServicesViewModel it was built with. Each call is enqueued asynchronously and ends in exactly
 * one view-model call. On success that is setServices or updateListAfterDelete. On failure it is
 * setGlobalError, with an error chosen in order: the exception message, the parsed error body, or
 * the app's generic error string.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.services.Data
import android.aldevio.com.gpswoxclientv3.models.services.ServicesResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the Application only to resolve the generic error string resource.
 */
class ServicesRepository(val app: Application, val viewModel: ServicesViewModel) {

    fun fetchServices(deviceId: Int) {
        NetworkingManager.invoke().getServicesByDevice(deviceId).enqueue(object: Callback<ServicesResponse>{
            override fun onFailure(call: Call<ServicesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ServicesResponse>, response: Response<ServicesResponse>) {

                if (response.isSuccessful) {

                    // A successful response with an empty body is treated as an error and reports
                    // the HTTP status message.
                    response.body()?.let { servicesResponse ->

                        viewModel.setServices(servicesResponse.data)

                    } ?: viewModel.setGlobalError(response.message())

                } else {
                    // Non-2xx replies go through NetworkingHelper to turn the server's error body
                    // into text. If there is no body, the generic string is used.
                    if(response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    fun deleteService(selectedService: Data) {
        // Removes the service by its id on the server. The local list changes only after the
        // server confirms with a non-null body, so a failed delete leaves the list as it was.
        NetworkingManager.invoke().deleteServiceFromServer(selectedService.id).enqueue(object: Callback<SuccessResponse>{
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {

                if (response.isSuccessful) {

                    response.body()?.let {

                        viewModel.updateListAfterDelete(selectedService)

                    } ?: viewModel.setGlobalError(response.message())

                } else {
                    if(response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }
}
