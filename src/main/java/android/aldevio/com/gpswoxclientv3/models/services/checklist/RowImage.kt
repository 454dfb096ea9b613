/*
 * Gson model of an image attached to a checklist row, with its ids, a path and a url; url is a
 * var, so it can be replaced after parsing.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class RowImage(
    @SerializedName("id")
    val id: Int= 0,
    @SerializedName("checklist_id")
    val checklist_id: Int= 0,
    @SerializedName("row_id")
    val row_id: Int= 0,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("checklist_history_id")
    val checklist_history_id: Int? = 0,
    @SerializedName("url")
    var url: String? = null
)
