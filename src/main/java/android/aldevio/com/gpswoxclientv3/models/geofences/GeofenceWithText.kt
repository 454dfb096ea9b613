package android.aldevio.com.gpswoxclientv3.models.geofences

import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions

/**
 * Options for a polygon and its text marker, built before either is added to the map.
 */
class GeofenceWithText (
        val polygone: PolygonOptions,
        val markerAsText: MarkerOptions
)
