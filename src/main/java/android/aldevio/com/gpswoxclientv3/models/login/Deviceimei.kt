/*
 * Carries view, edit and remove Booleans that Gson reads from JSON.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Deviceimei(

    @SerializedName("view") val view: Boolean = false,
    @SerializedName("edit") val edit: Boolean = false,
    @SerializedName("remove") val remove: Boolean = false

)
