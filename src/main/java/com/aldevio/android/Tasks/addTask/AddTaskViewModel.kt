/*
 * Holds the state of an add-task screen: the task being edited in addTaskItem, plus LiveData for
 * devices, task statuses, task priorities, an error message and the saved task. The three get
 * methods only ask the repository to load data. The set methods write LiveData that the matching
 * observe methods return, so new values reach observers. saveTask checks the required fields,
 * reports the first gap through the error LiveData, and passes the item to the repository only
 * when all of them are filled.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class AddTaskViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Every field starts empty.
     */
    var addTaskItem = AddTaskItem("", "", "", "", "", "", "",
        "", "", "", "", "", "", "",
        "")
    private val devicesListData = MutableLiveData<List<Device>>()
    private val errorMsg = MutableLiveData<String>()
    private val saveObject = MutableLiveData<TaskData>()
    private val taskPrioritys: MutableLiveData<List<TaskStatus>> = MutableLiveData()
    private val taskStatuses: MutableLiveData<List<TaskStatus>> = MutableLiveData()
    /**
     * Declared after the LiveData fields so they already exist when the repository receives this
     * view model during construction.
     */
    private val repo = AddTaskRepository(app, this)

    fun getDevicesList() {
        repo.getDevicesList()
    }

    fun getStatuses() {
        repo.getStatuses()
    }

    fun getTaskPriorities() {
        repo.getTaskPriorities()
    }

    /**
     * Uses setValue, so calls must come from the main thread; a null error is published to
     * observers as is.
     */
    fun setGlobalError(error: String?) {
        errorMsg.value = error
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMsg
    }

    fun setDevicesList(body: List<Device>) {
        devicesListData.value = body
    }

    fun observeDevicesList(): MutableLiveData<List<Device>> {
        return devicesListData
    }

    fun setTaskStatuses(items: List<TaskStatus>) {
        taskStatuses.value = items
    }

    fun observeTaskStatuses(): MutableLiveData<List<TaskStatus>> {
        return taskStatuses
    }

    /**
     * Priorities use the same TaskStatus type as statuses but are kept in a separate LiveData.
     */
    fun setTaskPriorities(items: List<TaskStatus>) {
        taskPrioritys.value = items
    }

    fun observeTaskPriorities(): MutableLiveData<List<TaskStatus>> {
        return taskPrioritys
    }

    /**
     * Example: with title and priority both empty, only "Priority is required" is posted and
     * nothing is saved. The item is not cleared after a successful hand-off either.
     */
    fun saveTask() {
        when {
            // Checks run in this order and stop at the first empty field, so only one message is
            // shown per attempt. Only the empty string counts as missing; every field starts
            // empty.
            addTaskItem.delivery_address == "" -> setGlobalError("Delivery address is required")
            addTaskItem.delivery_time_from == "" -> setGlobalError("Delivery time from is required")
            addTaskItem.delivery_time_to == "" -> setGlobalError("Delivery time to is required")
            addTaskItem.device_id == "" -> setGlobalError("Device is required")
            addTaskItem.pickup_address == "" -> setGlobalError("Pickup address is required")
            addTaskItem.pickup_time_from == "" -> setGlobalError("Pickup time from is required")
            addTaskItem.pickup_time_to == "" -> setGlobalError("Pickup time to is required")
            addTaskItem.priority == "" -> setGlobalError("Priority is required")
            addTaskItem.title == "" -> setGlobalError("Title is required")

            else -> {
                repo.saveTask(addTaskItem)
            }
        }
    }

    fun setSaveObject(body: TaskData) {
        saveObject.value = body
    }

    fun observeSaveObject(): MutableLiveData<TaskData> {
        return saveObject
    }
}
