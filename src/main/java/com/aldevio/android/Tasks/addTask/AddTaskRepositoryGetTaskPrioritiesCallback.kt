/*
 * Receives the result of the task priorities request and passes the priority items or an error
 * message to the add-task view model. It follows the same branches as the other add-task
 * callbacks.
 */
package com.aldevio.android.Tasks.addTask

import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Response

class AddTaskRepositoryGetTaskPrioritiesCallback(
        private val repository: AddTaskRepository
)
    : retrofit2.Callback<GetTaskPrioritiesResponse> {

    /**
     * Called on a transport failure rather than an HTTP error. A null message falls back to the
     * generic error string.
     */
    override fun onFailure(call: Call<GetTaskPrioritiesResponse>, t: Throwable) {
        repository.viewModel.setGlobalError(
                t.localizedMessage ?: repository.app.getString(R.string.errorHappened)
        )
    }

    override fun onResponse(call: Call<GetTaskPrioritiesResponse>, response: Response<GetTaskPrioritiesResponse>) {
        if (response.isSuccessful) {
            val jsonResponse = response.body()
            if (jsonResponse != null) {
                // Only the items list is passed on, not the wrapping response.
                repository.viewModel.setTaskPriorities(jsonResponse.items)
            } else
                repository.viewModel.setGlobalError(response.message())
        } else {
            // NetworkingHelper decodes the error body of a non-2xx response into the message
            // shown.
            if (response.errorBody() != null)
                repository.viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
            else
                repository.viewModel.setGlobalError(repository.app.getString(R.string.errorHappened))
        }
    }
}
