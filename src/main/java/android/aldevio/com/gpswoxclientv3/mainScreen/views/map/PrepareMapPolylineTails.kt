/*
 * Builds map tail polylines for a device list in two phases. The background pass turns each
 * device's tail points into PolylineOptions and stores them on the device; it also appends every
 * device to the fragment's previosDevicesList. The uiThread block then adds those options to the
 * map and keeps the returned Polyline on each device.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.map

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.graphics.Color
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class PrepareMapPolylineTails(private val mapFragment: MapFragment,
                                       private val devicesList: List<Device>?): Function1<AnkoAsyncContext<MapFragment>, Unit> {

    override fun invoke(ankoAsyncContext: AnkoAsyncContext<MapFragment>) {
        devicesList?.forEach {
            // Only tails with three or more points get options; for a shorter tail,
            // polylineOptions is left as it was.
            if (it.tail.size > 2) {
                val tails = ArrayList<LatLng>()

                it.tail.forEach {
                    val lat = it.lat
                    val lng = it.lng
                    // Points missing either coordinate are skipped, so the drawn line can have
                    // fewer vertices than the tail has entries.
                    if (lat != null && lng != null) {
                        tails.add(
                            LatLng(
                                java.lang.Double.parseDouble(lat),
                                java.lang.Double.parseDouble(lng)
                            )
                        )
                    }
                }

                val tailColor = it.device_data?.tail_color
                val polylineColor = if (tailColor != null)
                    Color.parseColor(tailColor)
                else
                    Color.GREEN

                val polylineOptions = PolylineOptions().width(5f).color(polylineColor)

                for (location in tails) {
                    polylineOptions.add(location)
                }

                it.polylineOptions = polylineOptions
            }

            mapFragment.previosDevicesList.add(it)
        }

        // Google Maps objects may only be added on the main thread, so the drawing is moved there
        // after the options are built.
        ankoAsyncContext.uiThread {
            devicesList?.forEach {
                it.polylineOptions?.let { options ->
                    it.polyline = mapFragment.mGoogleMap.addPolyline(options)
                }
            }
        }
    }
}
