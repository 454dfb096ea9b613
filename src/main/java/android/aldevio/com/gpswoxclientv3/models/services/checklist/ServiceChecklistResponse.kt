/*
 * Gson maps a paged checklist reply into this: a status code, a list of Data items, and
 * Pagination.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class ServiceChecklistResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("data")
    var data: List<Data>? = emptyList(),
    @SerializedName("pagination")
    val pagination: Pagination = Pagination()
)
