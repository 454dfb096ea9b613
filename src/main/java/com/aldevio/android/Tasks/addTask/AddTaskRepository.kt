/*
 * Starts the network requests of the add-task screen: devices, task statuses, task priorities and
 * saving a task. Each method builds a new NetworkingManager, enqueues its call and returns at
 * once. The matching callback class later reports the result or an error to the view model,
 * reading this repository's app and viewModel.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.wrap
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager

class AddTaskRepository(val app: Application,
                        val viewModel: AddTaskViewModel) {

    fun getDevicesList() {
        NetworkingManager().getDevices().enqueue(AddTaskRepositoryGetDevicesListCallback(this))
    }

    fun getStatuses() {
        NetworkingManager().getTasksStatuses().enqueue(AddTaskRepositoryGetStatusesCallback(this))
    }

    fun getTaskPriorities() {
        NetworkingManager().getTaskPriorities().enqueue(AddTaskRepositoryGetTaskPrioritiesCallback(this))
    }

    fun saveTask(addTaskItem: AddTaskItem) {
        NetworkingManager().addTask(addTaskItem.wrap()).enqueue(AddTaskRepositorySaveTaskCallback(this))
    }
}
