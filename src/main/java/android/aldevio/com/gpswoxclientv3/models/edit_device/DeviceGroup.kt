package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * One device group choice; the defaults give Gson a no-argument constructor.
 */
data class DeviceGroup(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = ""
)
