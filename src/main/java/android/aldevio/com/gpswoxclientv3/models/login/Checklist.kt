/*
 * Three Boolean flags named view, edit and remove, read by Gson from same-named JSON keys, default
 * false.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Checklist (

    @SerializedName("view")
    val view: Boolean = false,

    @SerializedName("edit")
    val edit: Boolean = false,

    @SerializedName("remove")
    val remove: Boolean = false
)
