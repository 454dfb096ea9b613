/*
 * Holds a parsed login reply: status, user_api_hash, a nullable message and nested Permissions,
 * with status and message left mutable after parsing.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("user_api_hash")
    val user_api_hash: String = "",
    @SerializedName("message")
    @Expose
    var message: String?,
    @SerializedName("permissions")
    val permissions: Permissions = Permissions()
)
