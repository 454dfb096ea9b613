/*
 * Holds the task list reply, where Gson reads the "items" key into one TaskItem object.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskItem

import com.google.gson.annotations.SerializedName

data class GetTasksResponse(
    @SerializedName(value = "status")
    val status: Int = 0,
    @SerializedName(value = "items")
    val items: TaskItem = TaskItem()
)
