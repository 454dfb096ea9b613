/*
 * Gson model for a paged reply holding a status code, a list of Data entries and Pagination
 * details.
 */
package android.aldevio.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

data class ServicesResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("data")
    val data: List<Data> = listOf(),
    @SerializedName("pagination")
    val pagination: Pagination = Pagination()
)
