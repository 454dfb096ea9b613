/*
 * Holds one device position record read by Gson. Each constructor field is mapped to a JSON key
 * through its annotation. The body adds a `location` string and a `status` number, and
 * `getPosition` builds a map coordinate from the string latitude and longitude.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class ItemX(
    @SerializedName("id") val id: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("altitude") val altitude: Double?,
    @SerializedName("course") val course: String,
    @SerializedName("latitude") val latitude: String,
    @SerializedName("longitude") val longitude: String,
    @SerializedName("other") val other: String,
    @SerializedName("speed") val speed: Int,
    @SerializedName("time") val time: String,
    @SerializedName("device_time") val deviceTime: String,
    @SerializedName("server_time") val serverTime: String,
    @SerializedName("sensors_values") val sensorsValues: String?,
    @SerializedName("valid") val valid: String,
    @SerializedName("distance") val distance: Double,
    @SerializedName("protocol") val protocol: String,
    @SerializedName("color") val color: String,
    @SerializedName("item_id") val itemId: String,
    @SerializedName("raw_time") val rawTime: String,
    @SerializedName("lat") val lat: String,
    @SerializedName("lng") val lng: String,
    @SerializedName("other_arr") val otherArr: List<String>,
    @SerializedName("sensors_data") val sensorsData: List<SensorsData>,
    @SerializedName("power") val power: Any?
){
    /**
     * `location` is declared in the body, so data-class `equals`, `hashCode`, `toString` and
     * `copy` ignore it. It starts as an empty string.
     */
    var location: String = ""

    /**
     * The field is marked JVM transient, which Gson skips by default, so `status` never comes from
     * or goes to JSON.
     */
    @Transient
    var status : Int = 0

    // Returns null when latitude or longitude can't be parsed as numbers.
    fun getPosition() : LatLng? {

        return try {
            LatLng(latitude.toDouble(), longitude.toDouble())
        }catch (e: Exception){
            null
        }
    }
}
