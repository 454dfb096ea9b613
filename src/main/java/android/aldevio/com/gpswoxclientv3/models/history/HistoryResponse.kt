/*
 * Gson model of a history reply: the track items, the device, sensors, images and item classes,
 * plus summary totals such as distance and top speed kept as text.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so Gson cannot call a no-argument constructor, and keys absent from
 * the JSON leave these non-null fields null.
 */
data class HistoryResponse (
    @SerializedName("items") val items: List<Item>,
    @SerializedName("distance_sum") val distanceSum: String,
    @SerializedName("top_speed") val topSpeed: String,
    @SerializedName("move_duration") val moveDuration: String,
    @SerializedName("stop_duration") val stopDuration: String,
    @SerializedName("fuel_consumption") val fuelConsumption: String,
    @SerializedName("device") val device: Device,
    @SerializedName("sensors") val sensors: List<SensorHistory>,
    @SerializedName("item_class") val itemClass: List<ItemClas>,
    @SerializedName("images") val images: List<Image>,
    @SerializedName("sensors_values") val sensorsValues: List<Any>,
    @SerializedName("fuel_consumption_arr") val fuelConsumptionArr: List<Any>,
    @SerializedName("status") val status: Int
)
