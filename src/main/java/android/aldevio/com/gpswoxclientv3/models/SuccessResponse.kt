/*
 * Gson-mapped response, and error sits outside the constructor, so data-class equality ignores it.
 */
package android.aldevio.com.gpswoxclientv3.models

import com.google.gson.annotations.SerializedName

data class SuccessResponse(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("id") val id: Int = 0
) {
    @SerializedName("error")
    val error: Any? = null
}
