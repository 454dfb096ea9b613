/*
 * Describes one altitude unit option with an id, a value and a title, each read from the JSON key
 * of the same name.
 */
package android.aldevio.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor, and a key
 * missing from the JSON leaves that field as "".
 */
data class UnitsOfAltitude (

    @SerializedName("id")
    val id: String = "",

    @SerializedName("value")
    val value: String = "",

    @SerializedName("title")
    val title: String = ""
)
