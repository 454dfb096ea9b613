/*
 * Receives the result of the save-task request and hands the saved task data or an error message
 * to the add-task view model. Each outcome leads to exactly one view model call.
 */
package com.aldevio.android.Tasks.addTask

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Response

class AddTaskRepositorySaveTaskCallback(
        private val repository: AddTaskRepository
)
    : retrofit2.Callback<TaskData> {

    /**
     * Network or conversion failures land here, and with no localized message the generic string
     * is reported.
     */
    override fun onFailure(call: Call<TaskData>, t: Throwable) {
        repository.viewModel.setGlobalError(
                t.localizedMessage ?: repository.app.getString(R.string.errorHappened)
        )
    }

    override fun onResponse(call: Call<TaskData>, response: Response<TaskData>) {
        if (response.isSuccessful) {
            val jsonResponse = response.body()
            if (jsonResponse != null) {
                // The view model receives the body returned by the server, not the item that was
                // sent.
                repository.viewModel.setSaveObject(jsonResponse)
            } else
                repository.viewModel.setGlobalError(response.message())
        } else {
            if (response.errorBody() != null)
                repository.viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
            else
                repository.viewModel.setGlobalError(repository.app.getString(R.string.errorHappened))
        }
    }
}
