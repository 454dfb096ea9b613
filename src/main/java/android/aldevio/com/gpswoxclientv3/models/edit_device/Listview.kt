/*
 * Gson model pairing a list of Column entries with a groupby string; columns defaults to an empty
 * list.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class Listview(
    @SerializedName("columns")
    val columns: List<Column> = listOf(),
    @SerializedName("groupby")
    val groupby: String = ""
)
