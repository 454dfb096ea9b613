/*
 * Gson model with four colour strings keyed engine, moving, offline and stopped, each empty by
 * default.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class IconColors(
    @SerializedName("engine")
    val engine: String = "",
    @SerializedName("moving")
    val moving: String = "",
    @SerializedName("offline")
    val offline: String = "",
    @SerializedName("stopped")
    val stopped: String = ""
)
