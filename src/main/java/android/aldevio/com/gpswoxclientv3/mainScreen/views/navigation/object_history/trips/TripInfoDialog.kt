/*
 * Shows one selected trip from the activity-scoped HistoryViewModel as a bottom sheet, with a list
 * of its points and an embedded map of the route. onActivityCreated fills the list straight away
 * and starts loading the map. The map arrives later through getMapAsync, and onMapReady then reads
 * mSelectedTrip again to draw status markers, an orange polyline and start and end flags, and to
 * fit the camera. Neither step observes the LiveData, so a trip that changes while the sheet is
 * open is not redrawn. Tapping a list row opens Street View in the Google Maps app at that point's
 * coordinates.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.trips

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.list.ObjectHistoryListAdapter
import android.aldevio.com.gpswoxclientv3.models.history.ItemX
import android.aldevio.com.gpswoxclientv3.utils.MarkerImageConstant
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter
import com.smartgpsclient.ctracspv39.R

class TripInfoDialog : BottomSheetDialogFragment(), BaseRecyclerAdapter.RecyclerClick<ItemX>,
        OnMapReadyCallback {

    /**
     * Scoped to the activity, so this sheet reads the trip the history screen stored there rather
     * than owning its own copy.
     */
    private val mSharedViewModel by activityViewModels<HistoryViewModel>()
    /**
     * Stays null until onMapReady runs, which is why every later map call uses a safe call.
     */
    private var mGoogleMap: GoogleMap? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sheet_selcted_trip, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map loads asynchronously, so starting it first lets it load while the list is
        // filled.
        initMap()
        val mAdapter = ObjectHistoryListAdapter()
        val rvList = requireView().findViewById<RecyclerView>(R.id.rvObjectHistoryList)
        rvList.adapter = mAdapter
        mAdapter.setOnItemClickListener(this)
        // A null selected trip falls back to an empty list.
        mAdapter.addAll(mSharedViewModel.mSelectedTrip.value ?: ArrayList<ItemX>())

        requireView().findViewById<FloatingActionButton>(R.id.fabClose)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dismiss()
                    }
                })
    }

    private fun initMap() {
        val mapFragment = SupportMapFragment()
        // The map fragment is placed in the child fragment manager, so it lives and dies with this
        // sheet, and getMapAsync later calls back onMapReady on this class.
        childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit()
        mapFragment.getMapAsync(this)
    }


    // Opens Street View in Google Maps at the clicked point
    override fun onItemClick(position: Int, item: ItemX) {
        try {
            // For example, lat 51.5 and lng -0.12 give "google.streetview:cbll=51.5,-0.12".
            val uri = "google.streetview:cbll=" + item.lat +
                    "," + item.lng
            val gmIntentUri = Uri.parse(uri)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmIntentUri)
            // Limits the intent to the Google Maps app; if that app is missing, startActivity
            // throws, and the catch below only logs it, so the tap does nothing.
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mGoogleMap = googleMap
        // Read at callback time; if no trip is set, the map is left empty.
        val list = mSharedViewModel.mSelectedTrip.value
        if (list != null) {
            val builder = LatLngBounds.Builder()
            val markers: ArrayList<Pair<Int, LatLng>> = ArrayList()
            val polyLineList = ArrayList<LatLng>()

            // Points without a position are left out of the markers, the polyline and the bounds
            // alike.
            for (item in list) {
                val itemLatLng = item.getPosition()
                if (itemLatLng != null) {
                    markers.add(Pair(item.status, itemLatLng))
                }
                if (item.getPosition() != null) {
                    polyLineList.add(item.getPosition()!!)
                    builder.include(item.getPosition()!!)
                }
            }
            addMarkers(markers)

            // builder.build() throws when no point was included, for example when every position
            // is null, and the catch only logs that, so the camera does not move. The 20 is
            // padding in pixels around the fitted bounds.
            try {
                mGoogleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(builder.build(), 20),
                        object : GoogleMap.CancelableCallback {
                            override fun onFinish() {
                                // After the route is fitted, zooming out one more level leaves
                                // extra margin around it.
                                mGoogleMap?.moveCamera(CameraUpdateFactory.zoomOut())
                            }

                            override fun onCancel() {
                            }
                        })
            } catch (e: Exception) {
                e.printStackTrace()
            }

            mGoogleMap?.addPolyline(
                    PolylineOptions().addAll(polyLineList).color(
                            ContextCompat.getColor(
                                    requireContext(),
                                    R.color.orange
                            )
                    )
            )

            // The flags use zIndex 5 so they draw above the status markers, which keep the
            // default. A trip with one point puts both flags on the same spot. Only the start flag
            // is centred on its point; the end flag keeps the default anchor.
            if (polyLineList.size > 0) {
                polyLineList.firstOrNull()?.let {
                    mGoogleMap?.addMarker(
                            MarkerOptions().position(it)
                                    .anchor(0.5f, 0.5f)
                                    .zIndex(5f).icon(
                                            BitmapDescriptorFactory.fromResource(
                                                    R.drawable.ic_start_flag
                                            )
                                    )
                    )
                }
                polyLineList.lastOrNull()?.let {
                    mGoogleMap?.addMarker(
                            MarkerOptions().position(it)
                                    .zIndex(5f).icon(
                                            BitmapDescriptorFactory.fromResource(
                                                    R.drawable.ic_end_flag
                                            )
                                    )
                    )
                }
            }
        }
    }

    /**
     * Each point first gets a default marker. Its icon is replaced only when MarkerImageConstant
     * has a bitmap for that status, so a status without an entry keeps the default pin.
     */
    private fun addMarkers(data: ArrayList<Pair<Int, LatLng>>) {
        for (item in data) {
            val marker: Marker? = mGoogleMap?.addMarker(MarkerOptions().position(item.second))
            if (MarkerImageConstant.mapMarkerImages.containsKey(item.first)) {
                val icon = MarkerImageConstant.mapMarkerImages[item.first]
                if (icon != null && marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
                }
            }
        }
    }
}
