/*
 * Holds one history entry decoded from JSON by Gson, with each annotated property bound to its
 * named key and nested lists of points, images and class entries attached to a device.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * device, images and itemClass have no annotation, so Gson matches them by their property names.
 */
data class Item (

	@SerializedName("status") val status : Int,
	@SerializedName("show") val show : String,
	@SerializedName("distance") val distance : Float,
	@SerializedName("raw_time") val rawTime : String,
	@SerializedName("items") val items : List<ItemX>,
	@SerializedName("time") val time : String?,
	@SerializedName("fuel_consumption") val fuelConsumption : Int,
	@SerializedName("engine_work") val engineWork : Int,
	@SerializedName("engine_idle") val engineIdle : Int,
	@SerializedName("top_speed") val topSpeed : Int,
	@SerializedName("overspeeds") val overspeeds : List<Any>,
	@SerializedName("underspeeds") val underspeeds : List<Any>,
	@SerializedName("average_speed") val averageSpeed : Int,
	@SerializedName("left") val left : String,
	@SerializedName("time_seconds") val timeSeconds : Int,
	@SerializedName("driver") val driver : Any?,
	var device: Device,
	var images: List<Image>,
	var itemClass: List<ItemClas>
){
	/**
	 * Declared in the body, not the constructor, so latitude and longitude are left out of the
	 * data class's equals, hashCode, toString and copy.
	 */
	@SerializedName("latitude")
	val latitude: Double = 0.0

	@SerializedName("longitude")
	val longitude: Double = 0.0
}
