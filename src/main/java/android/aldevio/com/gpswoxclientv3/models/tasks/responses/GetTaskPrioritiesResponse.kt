/*
 * Holds the task priorities reply: a status code and the "items" list, read as TaskStatus values.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave status 0 and an empty list.
 */
data class GetTaskPrioritiesResponse(
    @SerializedName(value = "status")
    val status: Int = 0,
    @SerializedName(value = "items")
    val items: List<TaskStatus> = emptyList()
)
