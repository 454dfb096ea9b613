/*
 * Wraps three asynchronous API calls, each built from NetworkingManager.invoke() and enqueued with
 * a Retrofit callback, and reports every outcome back through the owning SmsCommandsViewModel
 * rather than returning values. getDevicesList and getTemplates feed the lists the user picks
 * from, and sendSmsCommand posts a message for the chosen device IDs. All three share one result
 * pattern: a successful body goes to a typed setter on the view model. A transport failure, a
 * successful response with no body, an error body or any other case becomes a string passed to
 * setGlobalError.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.commands.smsCommands.SmsTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmsCommandsRepository(val viewModel: SmsCommandsViewModel, val app: Application) {

    fun getDevicesList() {

        // Nothing is returned here; the device list reaches the view model later through
        // setDevicesList, or an error arrives through setGlobalError.
        NetworkingManager.invoke()
            .getDevices()
            .enqueue(object : Callback<List<DevicesCallResult>> {
                override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
                    // Runs when no HTTP response was obtained; localizedMessage can be null, so
                    // the errorHappened string is the fallback.
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<List<DevicesCallResult>>,
                    response: Response<List<DevicesCallResult>>
                ) {
                    // Branches are tried in order, so a 2xx status is taken even when its body is
                    // null, and only other statuses reach the error-body check.
                    when {
                        response.isSuccessful -> {
                            response.body()?.let { body ->
                                val allDevices = mutableListOf<Device>()
                                // Flattens the items of every result into one list, keeping their
                                // order; for example, results holding 2 and 3 devices give a
                                // single list of 5.
                                body.map { it.items }.forEach { allDevices.addAll(it) }

                                viewModel.setDevicesList(allDevices)
                            } ?: let { viewModel.setGlobalError(response.message()) }
                        }
                        // For a non-2xx status, NetworkingHelper turns the server's error payload
                        // into a message; the !! relies on the null check in this condition.
                        response.errorBody() != null -> {
                            val errorMsg =
                                NetworkingHelper.handleErrorBody(response.errorBody()!!)
                            viewModel.setGlobalError(errorMsg)
                        }
                        else -> {
                            viewModel.setGlobalError(app.getString(R.string.errorHappened))
                        }
                    }
                }
            }
            )
    }

    fun getTemplates() {

        NetworkingManager.invoke().getSmsTemplates(1)
            .enqueue(object : Callback<SmsTemplatesResponse> {
                override fun onFailure(call: Call<SmsTemplatesResponse>, t: Throwable) {
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<SmsTemplatesResponse>,
                    response: Response<SmsTemplatesResponse>
                ) {
                    when {
                        response.isSuccessful -> {
                            // Only the nested userSmsTemplates.data list is passed on; the view
                            // model then adds its own placeholder entry before publishing it.
                            response.body()?.let { body ->
                                viewModel.setSmsTemplates(body.items.userSmsTemplates.data)
                            } ?: let { viewModel.setGlobalError(response.message()) }
                        }
                        response.errorBody() != null -> {
                            val errorMsg =
                                NetworkingHelper.handleErrorBody(response.errorBody()!!)
                            viewModel.setGlobalError(errorMsg)
                        }
                        else -> {
                            viewModel.setGlobalError(app.getString(R.string.errorHappened))
                        }
                    }
                }
            }
            )
    }

    /**
     * The ID list is the view model's own selectedDevicesIds instance, passed as is. The raw
     * status code goes to setSendStatus, which turns it into a boolean.
     */
    fun sendSmsCommand(selectedDevicesIds: ArrayList<Int>, message: String) {

        NetworkingManager.invoke()
            .sendSmsCommand(message, selectedDevicesIds)
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    when {
                        response.isSuccessful -> {
                            response.body()?.let { body ->
                                viewModel.setSendStatus(body.status)
                            } ?: let { viewModel.setGlobalError(response.message()) }
                        }
                        response.errorBody() != null -> {
                            val errorMsg =
                                NetworkingHelper.handleErrorBody(response.errorBody()!!)
                            viewModel.setGlobalError(errorMsg)
                        }
                        else -> {
                            viewModel.setGlobalError(app.getString(R.string.errorHappened))
                        }
                    }
                }
            }
            )
    }
}
