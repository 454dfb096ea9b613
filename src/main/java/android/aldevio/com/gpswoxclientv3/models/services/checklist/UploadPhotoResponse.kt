/*
 * Gson model of a photo upload reply; the JSON "data" object fills rowImage.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class UploadPhotoResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("data")
    val rowImage: RowImage = RowImage()
)
