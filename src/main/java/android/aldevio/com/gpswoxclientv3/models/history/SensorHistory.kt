/*
 * A Gson-mapped sensor entry. Every field has a default, so Kotlin emits a no-arg constructor and
 * absent keys stay empty.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

data class SensorHistory (
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("sufix") val sufix: String = "",
)
