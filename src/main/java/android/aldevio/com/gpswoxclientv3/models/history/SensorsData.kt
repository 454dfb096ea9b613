/*
 * A Gson-mapped sensor reading. `date` has no annotation, so Gson matches it by its field name.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

data class SensorsData(
    @SerializedName("id") val id: String = "",
    @SerializedName("value") val value: Float = 0f,
    var date: String = ""
)
