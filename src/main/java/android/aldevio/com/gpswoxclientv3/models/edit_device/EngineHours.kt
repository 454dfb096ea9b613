/*
 * Wraps the engine-hours value read from the JSON key gps.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class EngineHours(
    @SerializedName("gps")
    val gps: String = ""
)
