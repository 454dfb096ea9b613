// Stand-in for android-maps-utils' SphericalUtil: headings, distances, offsets, interpolation and
// areas on a sphere of the Earth's mean radius. The real library works only over the real Google
// Maps client, which needs Play services and Google's servers, not available here.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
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

    /** Great-circle distance in metres. */
    @JvmStatic
    fun computeDistanceBetween(from: LatLng, to: LatLng): Double = centralAngle(from, to) * EARTH_RADIUS

    /** Length of a path in metres. */
    @JvmStatic
    fun computeLength(path: List<LatLng>): Double =
        path.zipWithNext { a, b -> computeDistanceBetween(a, b) }.sum()

    /** The point reached going `distance` metres from `from` on the given heading (degrees). */
    @JvmStatic
    fun computeOffset(from: LatLng, distance: Double, heading: Double): LatLng {
        val angle = distance / EARTH_RADIUS
        val bearing = Math.toRadians(heading)
        val lat = Math.toRadians(from.latitude)
        val lng = Math.toRadians(from.longitude)
        val toLat = asin(sin(lat) * cos(angle) + cos(lat) * sin(angle) * cos(bearing))
        val toLng = lng + atan2(sin(bearing) * sin(angle) * cos(lat), cos(angle) - sin(lat) * sin(toLat))
        return LatLng(Math.toDegrees(toLat), Math.toDegrees(toLng))
    }

    /** The point at `fraction` (0 to 1) of the way along the great circle from `from` to `to`. */
    @JvmStatic
    fun interpolate(from: LatLng, to: LatLng, fraction: Double): LatLng {
        val angle = centralAngle(from, to)
        if (angle < 1e-9) {
            return LatLng(
                from.latitude + (to.latitude - from.latitude) * fraction,
                from.longitude + wrap(to.longitude - from.longitude) * fraction
            )
        }
        val a = sin((1 - fraction) * angle) / sin(angle)
        val b = sin(fraction * angle) / sin(angle)
        val fromLat = Math.toRadians(from.latitude)
        val fromLng = Math.toRadians(from.longitude)
        val toLat = Math.toRadians(to.latitude)
        val toLng = Math.toRadians(to.longitude)
        val x = a * cos(fromLat) * cos(fromLng) + b * cos(toLat) * cos(toLng)
        val y = a * cos(fromLat) * sin(fromLng) + b * cos(toLat) * sin(toLng)
        val z = a * sin(fromLat) + b * sin(toLat)
        return LatLng(Math.toDegrees(atan2(z, sqrt(x * x + y * y))), Math.toDegrees(atan2(y, x)))
    }

    /** Area in square metres enclosed by a closed path (the last point joins the first). */
    @JvmStatic
    fun computeArea(path: List<LatLng>): Double = abs(computeSignedArea(path))

    /**
     * Signed area in square metres: each edge adds the spherical excess of the quadrilateral it
     * makes with the equator, tan(E/2) = tan(dLng/2)(tan(lat1/2) + tan(lat2/2)) / (1 + tan(lat1/2)tan(lat2/2)).
     */
    @JvmStatic
    fun computeSignedArea(path: List<LatLng>): Double {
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
        return total * EARTH_RADIUS * EARTH_RADIUS
    }

    private fun centralAngle(from: LatLng, to: LatLng): Double {
        val fromLat = Math.toRadians(from.latitude)
        val toLat = Math.toRadians(to.latitude)
        val dLat = toLat - fromLat
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(fromLat) * cos(toLat) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    /** Wraps degrees into [-180, 180). */
    private fun wrap(degrees: Double): Double = ((degrees + 180.0) % 360.0 + 360.0) % 360.0 - 180.0
}
