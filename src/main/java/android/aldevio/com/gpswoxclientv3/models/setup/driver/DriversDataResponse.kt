package android.aldevio.com.gpswoxclientv3.models.setup.driver

import android.aldevio.com.gpswoxclientv3.models.devices.Driver

import com.google.gson.annotations.SerializedName

/**
 * Reply of get_user_drivers: the user's drivers, empty when the key is absent.
 */
data class DriversDataResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: List<Driver> = listOf()
)
