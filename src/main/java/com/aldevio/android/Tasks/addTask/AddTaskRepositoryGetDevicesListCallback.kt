/*
 * Receives the result of the device list request and hands either a merged device list or an error
 * message to the add-task view model. Each path makes exactly one view model call.
 */
package com.aldevio.android.Tasks.addTask

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Response

class AddTaskRepositoryGetDevicesListCallback(
        private val repository: AddTaskRepository
)
    : retrofit2.Callback<List<DevicesCallResult>> {

    /**
     * Runs when no HTTP response arrives, such as on a network error. A throwable with no message
     * falls back to a generic string resource.
     */
    override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
        repository.viewModel.setGlobalError(
                t.localizedMessage ?: repository.app.getString(R.string.errorHappened)
        )
    }

    override fun onResponse(call: Call<List<DevicesCallResult>>, response: Response<List<DevicesCallResult>>) {
        if (response.isSuccessful) {
            val jsonResponse = response.body()
            // A successful response can still lack a body, and then the HTTP status message is
            // reported instead.
            if (jsonResponse != null) {

                // Each result holds a group of devices; the groups are merged in order into one
                // list, so a body with no groups gives an empty list rather than an error.
                val flattenedList = arrayListOf<Device>()
                jsonResponse.map { it.items }.forEach { devices -> flattenedList.addAll(devices) }
                repository.viewModel.setDevicesList(flattenedList)
            } else
                repository.viewModel.setGlobalError(response.message())
        } else {
            // NetworkingHelper turns the error body of a non-2xx response into the message shown.
            if (response.errorBody() != null)
                repository.viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
            else
                repository.viewModel.setGlobalError(repository.app.getString(R.string.errorHappened))
        }
    }
}
