/*
 * Gson model wrapping a listview object that defaults to a new Listview.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class Settings(
    @SerializedName("listview")
    val listview: Listview = Listview()
)
