/*
 * Holds four Gson-mapped strings (active, ip, port and protocol), so even the port stays text, and
 * each defaults to empty.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class Forward(
    @SerializedName("active")
    val active: String = "",
    @SerializedName("ip")
    val ip: String = "",
    @SerializedName("port")
    val port: String = "",
    @SerializedName("protocol")
    val protocol: String = ""
)
