// Stand-in for android-maps-utils' SphericalUtil: headings and areas on a sphere of the Earth's
// mean radius. The real library works only over the real Google Maps client, which needs Play
// services and Google's servers, not available here.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

object SphericalUtil {
    private const val EARTH_RADIUS = 6371009.0

    /** Initial bearing from one point to the other, in degrees clockwise from north, in [-180, 180). */
    @JvmStatic
    fun computeHeading(from: LatLng, to: LatLng): Double {
        val fromLat = Math.toRadians(from.latitude)
        val toLat = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val heading = atan2(sin(dLng) * cos(toLat), cos(fromLat) * sin(toLat) - sin(fromLat) * cos(toLat) * cos(dLng))
        return wrap(Math.toDegrees(heading))
    }

    /**
     * Area in square metres enclosed by a closed path (the last point joins the first): each edge
     * adds the spherical excess of the quadrilateral it makes with the equator,
     * tan(E/2) = tan(dLng/2)(tan(lat1/2) + tan(lat2/2)) / (1 + tan(lat1/2)tan(lat2/2)).
     */
    @JvmStatic
    fun computeArea(path: List<LatLng>): Double {
        if (path.size < 3) return 0.0
        var total = 0.0
        for (i in path.indices) {
            val p1 = path[i]
            val p2 = path[(i + 1) % path.size]
            val dLng = Math.toRadians(wrap(p2.longitude - p1.longitude))
            val t1 = tan(Math.toRadians(p1.latitude) / 2)
            val t2 = tan(Math.toRadians(p2.latitude) / 2)
            total += 2 * atan2(tan(dLng / 2) * (t1 + t2), 1 + t1 * t2)
        }
        return abs(total * EARTH_RADIUS * EARTH_RADIUS)
    }

    /** Wraps degrees into [-180, 180). */
    private fun wrap(degrees: Double): Double = ((degrees + 180.0) % 360.0 + 360.0) % 360.0 - 180.0
}
