/*
 * Shows a device's recorded history on a Google map inside a fragment that hosts a child
 * SupportMapFragment. Once the map is ready, it starts observing the activity-scoped
 * HistoryViewModel, so history data only reaches updateUI after mGoogleMap is set. Each successful
 * result clears the map and fills the summary text views. It then adds a marker for every
 * positioned data point, start and end flags, a camera move that frames the route, and an orange
 * polyline through the points in order. Failures show a toast, and two checkboxes switch the
 * satellite and traffic layers on the held map.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.map

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryViewModel
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.utils.MarkerImageConstant
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.SphericalUtil
import com.smartgpsclient.ctracspv39.R

import java.util.ArrayList
import java.util.HashMap

class ObjectHistoryMap : Fragment(R.layout.fragment_object_history_map), OnMapReadyCallback {

    /**
     * Stays null until onMapReady. The checkbox listeners and updateUI reach the map only through
     * safe calls, so before then they change nothing on it.
     */
    var mGoogleMap: GoogleMap? = null

    /**
     * Scoped to the activity, so this fragment and the trips list share the same instance and its
     * LiveData.
     */
    private val mSharedViewModel: HistoryViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initMap()

        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener {
            findNavController().navigateUp()
        }

        // A toggle made before the map is ready is not stored or applied later. The map keeps its
        // default type until the box is changed again.
        requireView().findViewById<AppCompatCheckBox>(R.id.chSatellite).setOnCheckedChangeListener { _, b ->
            if(b) {
                mGoogleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }else {
                mGoogleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.chTrafficMode).setOnCheckedChangeListener { _, b ->
            mGoogleMap?.isTrafficEnabled = b
        }
    }


    private fun initMap() {
        val supportMapFragment = SupportMapFragment()

        // Replacing the container puts the new map fragment in place of anything already in
        // mapContainer.
        childFragmentManager.beginTransaction()
            .replace(R.id.mapContainer, supportMapFragment).commit()

        // The map library calls onMapReady on this fragment once the GoogleMap is available.
        supportMapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap

        // LiveData delivers its latest value at once to a new observer, so an already loaded
        // history is drawn as soon as the map appears.
        mSharedViewModel.mHistoryData.observe(viewLifecycleOwner) { observeData(it) }
    }


    private fun observeData(historyResult: Result<HistoryResponse>) {

        when (historyResult) {
            is Result.Loading -> {

            }
            is Result.Success -> {
                updateUI(historyResult.data)
            }
            is Result.Failure -> {
                Toast.makeText(
                    activity,
                    historyResult.message.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    private fun updateUI(data: HistoryResponse?) {
        // Clearing first keeps a redraw from stacking new markers and lines on old ones. A null
        // result just leaves the map empty.
        mGoogleMap?.clear()

        if (data != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvDeviceName).text = data.device.name

            requireView().findViewById<AppCompatTextView>(R.id.tvMoveDuration).text =
                data.moveDuration

            requireView().findViewById<AppCompatTextView>(R.id.tvStopDuration).text =
                data.stopDuration

            requireView().findViewById<AppCompatTextView>(R.id.tvDistanceSum).text =
                data.distanceSum

            val mBoundsBuilder = LatLngBounds.Builder()
            val mLatLngArray = arrayListOf<LatLng>()

            // The groups' inner item lists are flattened into one sequence in their original
            // order. Items whose getPosition returns null are skipped. For example, groups of 3
            // and 2 items with one unpositioned item give 4 markers and 4 route points.
            data.items.flatMap {
                it.items
            }.forEach {
                it.getPosition()?.let { pos ->
                    mLatLngArray.add(pos)
                    val markerOptions = MarkerOptions()
                    markerOptions.position(pos)
                    markerOptions.title(it.time + " - ${it.speed} km/h")
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_data_point))
                    // Centres the data-point icon on its coordinate.
                    markerOptions.anchor(0.5f, 0.5f)
                    mGoogleMap?.addMarker(markerOptions)


                    mBoundsBuilder.include(pos)
                }
            }



            // Start marker
            val firstPoint = mLatLngArray.firstOrNull()

            if (firstPoint != null) {
                // A z-index of 5 draws the flag above the data-point markers, which use the
                // default of 0.
                val startMarkOption = MarkerOptions()
                    .position(firstPoint)
                    .anchor(0.5f, 0.5f)
                    .zIndex(5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_flag))

                mGoogleMap?.addMarker(startMarkOption)
            }


            // Stop marker
            val lastPoint = mLatLngArray.lastOrNull()

            if (lastPoint != null) {
                // No anchor is set, so the end flag uses the default bottom-centre anchor.
                val endMarkOption = MarkerOptions()
                    .position(lastPoint)
                    .zIndex(5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end_flag))

                mGoogleMap?.addMarker(endMarkOption)
            }

            // With no positions, building the bounds throws IllegalStateException, and so would
            // first(). The catch prints the error and leaves the camera as it was, so the polyline
            // step still runs.
            try {

                // The camera first jumps to fit every point with 20 px padding. It then animates
                // over 5000 ms to the first point, tilted 80 degrees and facing the last point.
                // The map fills the screen and may not be laid out yet, so the screen's size is
                // given for the fit.
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        mBoundsBuilder.build(),
                        resources.displayMetrics.widthPixels,
                        resources.displayMetrics.heightPixels,
                        20
                    )
                )

                // The heading is in degrees clockwise from north, between -180 and 180. A last
                // point due east of the first gives 90, so the tilted view looks along the route's
                // overall direction.
                val heading = SphericalUtil.computeHeading(mLatLngArray.first(), mLatLngArray.last())

                val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder()
                        .target(mLatLngArray.first())
                        .tilt(80f)
                        .bearing(heading.toFloat())
                        .zoom(17f)
                        .build()
                )

                mGoogleMap?.animateCamera(
                    cameraUpdate,
                    5000,
                    null
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The line joins the points in the same order the markers were added, from the start
            // flag to the end flag.
            val polyline = PolylineOptions()
            polyline.addAll(mLatLngArray)
            polyline.color(ContextCompat.getColor(requireContext(), R.color.orange))

            mGoogleMap?.addPolyline(polyline)
        }
    }

    private fun addMarkers(
        data: ArrayList<Pair<Int, LatLng>>,
        mapMarkerImages: HashMap<Int, String>
    ) {
        for (i in 0 until data.size) {


            val mvMarker: Marker? = mGoogleMap?.addMarker(
                MarkerOptions()
                    .position(data[i].second)
            )

            if (MarkerImageConstant.mapMarkerImages.containsKey(data[i].first)) {
                val bitmap = MarkerImageConstant.mapMarkerImages[data[i].first]

                if (bitmap != null && mvMarker != null) {
                    mvMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                }
            }
        }
    }


}
