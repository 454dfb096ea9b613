package android.aldevio.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * Reply of edit_setup_data: the setup choices, here the altitude units; empty when absent.
 */
data class EditSetupDataResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("units_of_altitude")
    val unitsOfAltitude: List<UnitsOfAltitude> = listOf()
)
