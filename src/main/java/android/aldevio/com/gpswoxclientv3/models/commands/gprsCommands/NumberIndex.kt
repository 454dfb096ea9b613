/*
 * Holds one number_index entry from a send-command JSON response, filled by Gson through each
 * field's SerializedName key.
 */
package android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

data class NumberIndex(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("value")
    val value: String = "",
    @SerializedName("title")
    val title: String = ""
)
