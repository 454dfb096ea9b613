/*
 * Gson model of one checklist row, with its ids, the activity text, a completion flag, attached
 * images and a completion time; completed is a var, so a row's state can change without copying
 * it.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class Row(
    @SerializedName("id")
    val id: Int= 0,
    @SerializedName("checklist_id")
    val checklistId: Int= 0,
    @SerializedName("template_row_id")
    val templateRowId: Int= 0,
    @SerializedName("activity")
    val activity: String = "",
    @SerializedName("completed")
    var completed: Boolean= false,
    @SerializedName("images")
    val image: List<RowImage> = arrayListOf(),
    @SerializedName("completed_at")
    val completedAt: Any? = Any()
)
