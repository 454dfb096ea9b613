/*
 * Holds view, edit and remove permission flags; each flag whose key is absent reads false.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class SmsGateway (

    @SerializedName("view")
    val view: Boolean = false,

    @SerializedName("edit")
    val edit: Boolean = false,

    @SerializedName("remove")
    val remove: Boolean = false
)
