/*
 * Holds one priority as an id and a title that Gson reads from JSON.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import com.google.gson.annotations.SerializedName

data class TaskPriorities(
    @SerializedName(value = "id") val id: Int = 0,
    @SerializedName(value = "title") val title: String = ""
)
