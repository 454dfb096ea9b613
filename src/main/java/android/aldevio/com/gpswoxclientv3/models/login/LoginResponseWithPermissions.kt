/*
 * Reads the same status, hash and Permissions keys as LoginResponse, but names the hash
 * userApiHash and carries no message.
 */
package android.aldevio.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class LoginResponseWithPermissions(

    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("user_api_hash")
    val userApiHash: String = "",
    @SerializedName("permissions")
    val permissions: Permissions = Permissions()
)
