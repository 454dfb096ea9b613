package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * State of the tasks screen: the task list (paged, or replaced after a filter), the filter, and
 * the option lists the repository loads.
 */
class TasksSharedViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = TasksRepository(this, app)

    private val errorMessage = MutableLiveData<String>()
    /**
     * Grows by one page per getAllTasks call, unless a filter replaced it.
     */
    private val allTaskList = MutableLiveData<List<TaskData>>()
    private val allDevicesList = MutableLiveData<List<Device>>()
    private val taskStatuses = MutableLiveData<List<TaskStatus>>()
    private val taskPriorities = MutableLiveData<List<TaskStatus>>()

    /**
     * Set when a request starts and cleared by its result or by an error, so callers can skip
     * duplicate page requests.
     */
    private var loading = false
    /**
     * True while a filter request is out, so its page replaces the list instead of extending it.
     */
    private var replaceList = false
    private var taskParameters = GetTaskParameters()
    /**
     * The server has no title filter, so titles are matched here.
     */
    private var titleFilter = ""

    /**
     * Lets the list skip a new page request while one is still out.
     */
    fun isLoading(): Boolean = loading

    fun getAllTasks() {
        // The repository ignores the call when there is no next page, so loading is only set
        // when a request really starts.
        if (repository.allTaskPages >= repository.nextTaskPage) {
            loading = true
            repository.fetchTasks(taskParameters)
        }
    }

    fun getFilteredTasks(title: String, invoiceNumber: String) {
        titleFilter = title
        // Later getAllTasks pages use these parameters, so paging continues with the invoice
        // filter.
        taskParameters = GetTaskParameters(search_invoice_number = invoiceNumber)
        replaceList = true
        loading = true
        repository.filterTask(taskParameters)
    }

    /**
     * Clears loading, so a failed page can be requested again.
     */
    fun setGlobalError(message: String) {
        loading = false
        errorMessage.value = message
    }

    fun observeErrorMessage(): LiveData<String> = errorMessage

    fun setAllTaskList(tasks: List<TaskData>) {
        // Title matching ignores case. A task with no title matches only when the filter is empty.
        // For example, filter "box" keeps "Big Box" and drops "Crate".
        val matching = tasks.filter { it.title?.contains(titleFilter, true) ?: titleFilter.isEmpty() }
        // An unfiltered page is appended to what is already shown, so earlier pages stay in place.
        allTaskList.value = if (replaceList) matching else (allTaskList.value ?: listOf()) + matching
        // Reset after one response, so the next page is appended again.
        replaceList = false
        loading = false
    }

    fun observerAllTaskList(): LiveData<List<TaskData>> = allTaskList

    fun setAllDevicesList(devices: List<Device>) {
        allDevicesList.value = devices
    }

    fun setTaskStatuses(statuses: List<TaskStatus>) {
        taskStatuses.value = statuses
    }

    fun getTaskStatuses() {
        repository.fetchTasksStatuses()
    }

    fun observeTaskStatuses(): LiveData<List<TaskStatus>> = taskStatuses

    /**
     * The task is sent back with its own values and the new status, so nothing else changes.
     */
    fun editTaskStatus(task: TaskData, status: TaskStatus) {
        // Null fields are sent as empty strings, and the status id is sent as text.
        repository.updateTask(task.id, AddTaskItem(
            task.deviceId ?: "", task.title ?: "", task.comment ?: "", task.priority ?: "",
            task.invoiceNumber ?: "", task.pickupAddress ?: "", task.pickupAddressLat ?: "",
            task.pickupAddressLng ?: "", task.pickupTimeFrom ?: "", task.pickupTimeTo ?: "",
            task.deliveryAddress ?: "", task.deliveryAddressLat ?: "", task.deliveryAddressLng ?: "",
            task.deliveryTimeFrom ?: "", task.deliveryTimeTo ?: "", status.id.toString()
        ))
    }

    fun deleteTask(task: TaskData) {
        repository.deleteTask(task)
    }

    fun setTaskPriorities(priorities: List<TaskStatus>) {
        taskPriorities.value = priorities
    }

    /**
     * An edited task replaces the one with its id; a new task goes on top.
     */
    fun updateTaskListAfterCall(task: TaskData) {
        val tasks = allTaskList.value ?: listOf()
        // Matches by id. For example, editing task 5 in [3, 5, 7] keeps that order with task 5
        // replaced.
        allTaskList.value = if (tasks.any { it.id == task.id })
            tasks.map { if (it.id == task.id) task else it }
        else
            listOf(task) + tasks
    }

    fun updateTaskListAfterDelete(task: TaskData) {
        // A task whose id is not in the list leaves it unchanged.
        allTaskList.value = (allTaskList.value ?: listOf()).filter { it.id != task.id }
    }
}
