/*
 * Holds one trip's summary: status, its items, times, distance, speeds, and start and end points
 * with their locations.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import com.google.android.gms.maps.model.LatLng

/**
 * Every property is a var with a default, so a Trip can be created empty and filled in step by
 * step. Positions start at LatLng(0.0, 0.0) and strings start empty until set.
 */
data class Trip(
    var status: Int = 0,
    var item: ArrayList<ItemX> = ArrayList(),
    var time: String = "",
    var startDateTime: String = "",
    var endDateTime: String = "",
    var distance:Float = 0F,
    var topSpeed: Int = 0,
    var avgSpeed: Int = 0,
    var startPosition: LatLng = LatLng(0.00,0.00),
    var endPosition: LatLng = LatLng(0.00,0.00),
    var startLocation: String = "",
    var endLocation: String = ""
)
