/*
 * Holds a single-task reply that Gson fills from the JSON keys "status" and "item".
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskItem

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep the defaults: status 0 and an empty TaskItem.
 */
data class GetTaskByIdResponse(
    @SerializedName(value = "status")
    val status: Int = 0,
    @SerializedName(value = "item")
    val items: TaskItem = TaskItem()
)
