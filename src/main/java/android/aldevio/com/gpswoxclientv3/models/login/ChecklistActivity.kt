/*
 * Stores view, edit and remove as Booleans bound by Gson to identical JSON keys; each starts false
 * unless supplied.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class ChecklistActivity (

    @SerializedName("view")
    val view: Boolean = false,

    @SerializedName("edit")
    val edit: Boolean = false,

    @SerializedName("remove")
    val remove: Boolean = false
)
