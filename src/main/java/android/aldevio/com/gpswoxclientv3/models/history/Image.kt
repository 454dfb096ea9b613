/*
 * Gson model of one history image.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * With all defaults set, a missing id stays 0 and missing text fields stay "".
 */
data class Image (
    @SerializedName("id") val id: Int = 0,
    @SerializedName("value") val value: String = "",
    @SerializedName("title") val title: String = ""
)
