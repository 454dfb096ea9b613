/*
 * Connects the task screen's shared view model to the task API and to the local device table. Each
 * public method starts one asynchronous request, or a background database read, and returns
 * nothing; results and error text go to the view model through its setters. fetchTasks and
 * filterTask share the paging counters nextTaskPage and allTaskPages. filterTask restarts at page
 * 1, and each successful page response advances the counter and stores the server's last page
 * number. Every network callback reports failures in the same order: the throwable's message, then
 * the parsed error body, then the response message for an empty body, then a generic string
 * resource.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.wrap
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesDao
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import com.smartgpsclient.ctracspv39.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The application is used both to open the database and to resolve the fallback error string in
 * every callback.
 */
class TasksRepository(
    val viewModel: TasksSharedViewModel,
    var app: Application
) {
    /**
     * Page number sent by the next task request. It starts at 1 and is incremented only after a
     * successful, non-empty page response.
     */
    var nextTaskPage: Int = 1
    /**
     * Starts at 2 so the first fetchTasks call passes its guard before any server value is known;
     * after each page response it holds that response's lastPage.
     */
    var allTaskPages: Int = 2
    /**
     * The database is opened once, when the repository is constructed, and only its device DAO is
     * kept for later use.
     */
    private var database: AppDatabase = AppDatabase.getDatabase(app)
    var devicesDao: DevicesDao = database.devicesDao()

    /**
     * The DAO query runs on a background thread through anko doAsync, and the resulting list is
     * handed to the view model on the UI thread.
     */
    fun getAllDevicesList() {
        doAsync {
            val list = devicesDao.getAllIndividualDevices()
            uiThread {
                viewModel.setAllDevicesList(list)
            }
        }
    }

    /**
     * Loads the next page, but only while allTaskPages >= nextTaskPage. Once that is false the call
     * does nothing and reports nothing, so repeated scroll triggers cost no requests.
     */
    fun fetchTasks(taskParameters: GetTaskParameters) {
        // Example: if the server reports lastPage 3, pages 1, 2 and 3 succeed and leave
        // nextTaskPage at 4, and 3 >= 4 then skips the request. A lastPage of 0 stops paging after
        // the first page in the same way.
        if (allTaskPages >= nextTaskPage) {
            // The page number is read when the request is sent, but it only advances in onResponse
            // once a body arrives.
            NetworkingManager().getTasks(nextTaskPage, taskParameters.wrap()).enqueue(object :
                Callback<GetTasksResponse> {
                override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
                    // A transport failure leaves both paging counters unchanged, so the next call
                    // asks for the same page again.
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            // The last page is taken from every response, so a change in the total
                            // on the server moves the stopping point of the guard above.
                            allTaskPages = body.items.lastPage
                            nextTaskPage++
                            viewModel.setAllTaskList(body.items.data)
                        } else {
                            // A successful status with no body is reported through the HTTP status
                            // message, and paging does not advance.
                            viewModel.setGlobalError(response.message())
                        }
                    } else if (response.errorBody() != null) {
                        // Error bodies are converted to user-facing text by NetworkingHelper
                        // before being shown.
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            })
        }
    }

    /**
     * Unlike fetchTasks, this has no page guard, so a new filter always sends a request even after
     * earlier paging reached the end.
     */
    fun filterTask(taskParameters: GetTaskParameters) {
        // The counter is reset before the call is built, so the request always asks for page 1 of
        // the new parameters.
        nextTaskPage = 1
        NetworkingManager().getTasks(nextTaskPage, taskParameters.wrap()).enqueue(object :
            Callback<GetTasksResponse> {
            override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        allTaskPages = body.items.lastPage
                        // After a successful filter the counter becomes 2 and allTaskPages holds
                        // the filtered lastPage, so later fetchTasks calls continue from page 2.
                        nextTaskPage++
                        viewModel.setAllTaskList(body.items.data)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }

    /**
     * Statuses are not paged. The body's items are passed through unchanged, and failures use the
     * same error order as the task list.
     */
    fun fetchTasksStatuses() {
        NetworkingManager().getTasksStatuses().enqueue(object :
            Callback<GetTaskStatusesResponse> {
            override fun onFailure(call: Call<GetTaskStatusesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<GetTaskStatusesResponse>,
                response: Response<GetTaskStatusesResponse>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        viewModel.setTaskStatuses(body.items)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }

    /**
     * Priorities are loaded the same way as statuses, through setTaskPriorities.
     */
    fun fetchTaskPriorities() {
        NetworkingManager().getTaskPriorities().enqueue(object :
            Callback<GetTaskPrioritiesResponse> {
            override fun onFailure(call: Call<GetTaskPrioritiesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<GetTaskPrioritiesResponse>,
                response: Response<GetTaskPrioritiesResponse>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        viewModel.setTaskPriorities(body.items)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }

    /**
     * id.toInt() runs before any request is built, so a non-numeric id throws
     * NumberFormatException in the caller and sends nothing.
     */
    fun updateTask(id: String, taskData: AddTaskItem) {
        NetworkingManager().editTask(id.toInt(), taskData.wrap()).enqueue(object :
            Callback<TaskData> {
            override fun onFailure(call: Call<TaskData>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<TaskData>, response: Response<TaskData>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // The task returned by the server, not the taskData that was sent, is what
                        // reaches the view model.
                        viewModel.updateTaskListAfterCall(body)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }

    /**
     * Creation shares updateTaskListAfterCall with updateTask, so the view model receives a
     * created task and an edited task through the same method.
     */
    fun createTask(tempTaskData: AddTaskItem) {
        NetworkingManager().addTask(tempTaskData.wrap()).enqueue(object :
            Callback<TaskData> {
            override fun onFailure(call: Call<TaskData>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<TaskData>, response: Response<TaskData>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        viewModel.updateTaskListAfterCall(body)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }

    /**
     * task.id is converted with toInt() before the request, with the same exception for a
     * non-numeric id as in updateTask.
     */
    fun deleteTask(task: TaskData) {
        NetworkingManager().deleteTask(task.id.toInt()).enqueue(object :
            Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // Only the presence of a body is checked here; none of its fields are read.
                    if (body != null) {
                        // The view model receives the local task object passed in by the caller,
                        // because the delete response carries no task.
                        viewModel.updateTaskListAfterDelete(task)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }
}
