/*
 * Gson model of four color strings, for the moving, stopped, offline and engine states.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and Gson leaves missing
 * keys as "".
 */
data class IconColors (
        @SerializedName(value="moving") val moving: String = "",
        @SerializedName(value="stopped") val stopped: String = "",
        @SerializedName(value="offline") val offline: String = "",
        @SerializedName(value="engine") val engine: String = ""

)
