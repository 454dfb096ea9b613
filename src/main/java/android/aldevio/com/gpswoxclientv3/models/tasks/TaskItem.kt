package android.aldevio.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * One page of tasks: the page number, the last page number and the page's tasks. The defaults
 * give the no-argument constructor the responses use when the key is absent.
 */
data class TaskItem(
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("last_page")
    val lastPage: Int = 0,
    @SerializedName("data")
    val data: List<TaskData> = listOf()
)
