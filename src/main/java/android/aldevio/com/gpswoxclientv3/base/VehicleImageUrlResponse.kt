package android.aldevio.com.gpswoxclientv3.base

import com.google.gson.annotations.SerializedName

/**
 * Answer of get_device_image: the URL of the device's own photo, or none when it has no photo.
 */
data class VehicleImageUrlResponse(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("url") val url: String? = null
)
