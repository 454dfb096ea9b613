/*
 * Holds one string per colour key of the device-edit JSON. Every field defaults to an empty
 * string, so Kotlin generates a no-argument constructor and Gson keeps "" for keys the JSON lacks.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class DeviceIconColors(
    @SerializedName("black")
    val black: String = "",
    @SerializedName("blue")
    val blue: String = "",
    @SerializedName("green")
    val green: String = "",
    @SerializedName("orange")
    val orange: String = "",
    @SerializedName("red")
    val red: String = "",
    @SerializedName("yellow")
    val yellow: String = ""
)
