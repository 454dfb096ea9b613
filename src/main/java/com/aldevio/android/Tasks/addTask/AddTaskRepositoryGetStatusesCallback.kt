/*
 * Receives the result of the task statuses request and hands the status items or an error message
 * to the add-task view model. Transport failures, empty successful bodies and non-2xx responses
 * each become a single error string.
 */
package com.aldevio.android.Tasks.addTask

import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Response

class AddTaskRepositoryGetStatusesCallback(
        private val repository: AddTaskRepository
)
    : retrofit2.Callback<GetTaskStatusesResponse> {

    /**
     * A throwable without a localized message falls back to the generic error string.
     */
    override fun onFailure(call: Call<GetTaskStatusesResponse>, t: Throwable) {
        repository.viewModel.setGlobalError(
                t.localizedMessage ?: repository.app.getString(R.string.errorHappened)
        )
    }

    override fun onResponse(call: Call<GetTaskStatusesResponse>, response: Response<GetTaskStatusesResponse>) {
        if (response.isSuccessful) {
            val jsonResponse = response.body()
            // Only the items list is forwarded, and a missing body reports the HTTP status
            // message.
            if (jsonResponse != null) {
                repository.viewModel.setTaskStatuses(jsonResponse.items)
            } else
                repository.viewModel.setGlobalError(response.message())
        } else {
            // If the error body is also absent, the generic string is used.
            if (response.errorBody() != null)
                repository.viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
            else
                repository.viewModel.setGlobalError(repository.app.getString(R.string.errorHappened))
        }
    }
}
