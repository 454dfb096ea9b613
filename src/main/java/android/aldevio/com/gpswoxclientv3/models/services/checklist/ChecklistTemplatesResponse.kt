/*
 * Gson model for a paged checklist-template list: a status code, the template entries under the
 * JSON key data, and paging details.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class ChecklistTemplatesResponse(
    @SerializedName("status")
    val status: Int= 0,
    @SerializedName("data")
    val templateData: List<TemplateData> = listOf(),
    @SerializedName("pagination")
    val pagination: Pagination = Pagination()
)
