/*
 * Carries an id, value and title read from JSON; every parameter has a default, so Kotlin also
 * generates a no-argument constructor.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

data class ItemClas(
	@SerializedName("id") val id : Int = 0,
	@SerializedName("value") val value : String = "",
	@SerializedName("title") val title : String = ""
)
