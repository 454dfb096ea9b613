/*
 * Gson binds the view, edit and remove JSON keys to these flags; Kotlin defaults leave each false
 * when not passed.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class ChecklistQrCode (

    @SerializedName("view")
    val view: Boolean = false,

    @SerializedName("edit")
    val edit: Boolean = false,

    @SerializedName("remove")
    val remove: Boolean = false
)
