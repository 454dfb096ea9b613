/*
 * Maps JSON keys view, edit and remove to Boolean fields via Gson, with false as every default.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class DeviceCamera (

    @SerializedName("view")
    val view: Boolean = false,

    @SerializedName("edit")
    val edit: Boolean = false,

    @SerializedName("remove")
    val remove: Boolean = false
)
