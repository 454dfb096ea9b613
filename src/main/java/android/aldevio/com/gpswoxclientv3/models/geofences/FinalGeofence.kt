/*
 * Pairs a geofence polygon already on the map with its text-label marker.
 */
package android.aldevio.com.gpswoxclientv3.models.geofences

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon

class FinalGeofence (
    val actualGeofence: Polygon,
    val actualPolygonText: Marker
)
