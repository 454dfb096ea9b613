/*
 * Holds one tracked device's state as received, including position, engine and unit strings,
 * sensors, services and a tail of past points. It also serves as a map cluster item: a clusterer
 * reads its position from lat and lng and labels it with name. Map-side objects (polyline, its
 * options, the icon bitmap) sit in transient fields, so serializers that honor the JVM transient
 * modifier skip them. Identity is by id alone, while compare checks whether the visible content of
 * two records differs.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.clustering.ClusterItem

import java.util.ArrayList
import java.util.Objects

class Device : ClusterItem {
    var id: Int = 0
    var name: String? = null
    var time: String? = null
    var timestamp: Long = 0
    var engine_status: String? = null
    var distance_unit_hour: String? = null
    var unit_of_altitude: String? = null
    var unit_of_capacity: String? = null
    var address: String? = null
    var protocol: String? = null
    var driver_data: Driver? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    var altitude: Int = 0
    var icon_color: String? = null
    var icon_colors: IconColors? = null
    var speed: Int = 0
    var sensors: ArrayList<Sensor> = ArrayList()
    var services: ArrayList<Service> = ArrayList()
    var icon: Icon? = null
    var imageURL: String? = null
    var tail: ArrayList<TailItem> = ArrayList()
    var stop_duration: String? = null
    var power: String? = null
    var device_data: DeviceData? = null
    var total_distance: String? = null
    var unit_of_distance: String? = null
    var online: String? = null
    var course: String? = null
    var selected: Boolean = false
    /**
     * These map objects are marked transient, so a serializer that honors that modifier neither
     * writes them nor fills them from data.
     */
    @Transient
    var polyline: Polyline? = null
    @Transient
    var iconBitmapDescriptor: BitmapDescriptor? = null
    @Transient
    var polylineOptions: PolylineOptions? = null

    /**
     * Snippet and title both fall back to an empty string when name is null, because these
     * overrides return a non-null String.
     */
    override fun getSnippet(): String {
        return name ?: ""
    }

    override fun getTitle(): String {
        return name ?: ""
    }

    /**
     * A new LatLng is built on every call, so a change to lat or lng shows up the next time the
     * clusterer reads the position.
     */
    override fun getPosition(): LatLng {
        return LatLng(this.lat, this.lng)
    }



    /**
     * Checks name, lat, lng, engine_status and timestamp, unlike equals, which checks only id. Two
     * updates with id 5, where the device has moved, are equal but compare false. Speed, online
     * and the other fields are ignored.
     */
    fun compare(device: Device): Boolean {
        return device.name == this.name && device.lat == this.lat && device.lng == this.lng && device.engine_status == this.engine_status && device.timestamp == this.timestamp
    }


    fun isSelected(): Boolean {
        return selected
    }


    /**
     * Equality is by id alone and needs the exact same runtime class, which matches hashCode
     * hashing only id.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val device = o as Device?
        return id == device!!.id
    }

    override fun hashCode(): Int {

        return Objects.hash(id)
    }

    class Icon {
        var path: String? = null
    }

}
