/*
 * Shows a device's history on a Google map and lets the user replay it. Each route segment is
 * drawn as a polyline, with a status icon at its first point and direction arrows along it. A
 * moving marker replays all points, driven by play, pause, stop and speed buttons. Data comes from
 * an activity-scoped HistoryDetailsViewModel, and observers are registered only after both the map
 * is ready and onActivityCreated has run. Timeline lists feed prepareMarkersAndPolys; selected
 * route items feed zoomToSelectedRouteItem, which looks up the status markers that Glide adds
 * asynchronously.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.map

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.aldevio.com.gpswoxclientv3.models.history.Item
import android.aldevio.com.gpswoxclientv3.models.history.ItemX
import android.aldevio.com.gpswoxclientv3.utils.map.IconHelper
import android.aldevio.com.gpswoxclientv3.utils.map.MarkerAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref

class HistoryMapFragment : Fragment(), OnMapReadyCallback {
    /**
     * Pairs a replay point with its source ItemX, so one replay step can both move the marker and
     * show that point's time and speed.
     */
    data class AllMarkersAnimationItem(
        val position: LatLng,
        val item: ItemX
    )

    lateinit var rootView: View
    private lateinit var mMapView: MapView
    lateinit var mGoogleMap: GoogleMap
    /**
     * Set only when onActivityCreated runs before the map is ready; onMapReady reads it to decide
     * whether it must register the observers itself.
     */
    private var isActivityCreated = false
    /**
     * Scoped to the host activity, so this fragment shares one ViewModel instance with other
     * fragments of that activity; first access needs the fragment attached, because activity!!
     * throws otherwise.
     */
    private val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(this.activity!!)
            .get(HistoryDetailsViewModel::class.java)
    }
    /**
     * Read once when the fragment object is created, defaulting to "kph"; a later change to the
     * preference is not seen by this instance.
     */
    val speedUnit: String = ShPref.getString("speed_unit_selected", "kph")
    /**
     * Each marker is tagged with its Item, which zoomToSelectedRouteItem uses to find the marker
     * for a selection.
     */
    val statusMarkersOnMapList = mutableListOf<Marker>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_history_map, container, false)
        mMapView = rootView.findViewById(R.id.mapView)
        // onMapReady arrives later through getMapAsync, so mGoogleMap must not be used before
        // then.
        mMapView.onCreate(savedInstanceState)
        mMapView.getMapAsync(this)
        // The zoom listeners read mGoogleMap only when tapped, so they can be attached before the
        // map exists.
        setMapControls()
        return rootView
    }

    // The MapView follows the fragment's lifecycle, so its resources are released with the view.
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        mMapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mMapView.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map callback and this callback can arrive in either order; whichever runs second
        // posts setObservers, here 100 ms later.
        if (this::mGoogleMap.isInitialized)
            Handler().postDelayed({
                setObservers()
            }, 100)
        else isActivityCreated = true
    }

    /**
     * A null map leaves mGoogleMap uninitialized, so observers are never registered.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.let {
            mGoogleMap = it
            if (isActivityCreated)
                Handler().postDelayed({
                    setObservers()
                }, 100)
        }
    }

    private fun setMapControls() {
        rootView.findViewById<FloatingActionButton>(R.id.fabPlus).setOnClickListener {
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn())
        }
        rootView.findViewById<FloatingActionButton>(R.id.fabMinus).setOnClickListener {
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut())
        }
    }


    /**
     * Both observers are bound to viewLifecycleOwner and drop out when the view is destroyed; any
     * exception is printed and swallowed, leaving the map without data.
     */
    fun setObservers() {
        try {
            sharedViewModel.observeItemsForTimeline()
                .observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        prepareMarkersAndPolys(it)
                    }
                })
            sharedViewModel.observeSelectedRouteItem().observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    zoomToSelectedRouteItem(it)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Every non-empty segment recenters on its last point at zoom 15, so the camera ends on the
     * last point of the last non-empty segment. Arrows mark every fifth point after the first: a
     * 12-point segment gets arrows at indices 5 and 10. allMarkersAnimationItems keeps growing
     * across segments, so a replay runs through all segments in order.
     */
    fun prepareMarkersAndPolys(list: List<Item>) {
        val allMarkersAnimationItems = mutableListOf<AllMarkersAnimationItem>()
        for (item in list) {
            val status = item.items.firstOrNull()
            if (status != null) addStatusMarker(item, status)

            val routePolyline = PolylineOptions()
            routePolyline.color(getColor(R.color.primary))
            routePolyline.width(15f)
            for (i in 0 until item.items.size) {
                val latLng = LatLng(item.items[i].lat.toDouble(), item.items[i].lng.toDouble())
                routePolyline.add(latLng)
                allMarkersAnimationItems.add(AllMarkersAnimationItem(latLng, item.items[i]))
                if (i > 0 && i % 5 == 0) addDirectionArrow(latLng, item.items[i])
                if (i == item.items.size - 1) {
                    zoomTo(15f, latLng)
                }
            }
            // This runs once per segment, and each call replaces the button listeners; the last
            // call, whose copy holds every point, is the one that stays.
            prepareMarkerAnimationsControls(allMarkersAnimationItems)
            mGoogleMap.addPolyline(routePolyline)
        }
    }

    /**
     * All replay state is held in locals captured by the runnable and the button listeners, so
     * each call creates an independent replay.
     */
    private fun prepareMarkerAnimationsControls(list: List<AllMarkersAnimationItem>) {
        var animDuration = 2000
        var index = 0
        val latLngList = list.map { it.position }
        var startPosition: LatLng? = latLngList.firstOrNull()
        var marker: Marker? = null
        var animationCycleStarted = false

        val handler = Handler(Looper.getMainLooper())
        // Each run moves the marker to the point at index over animDuration ms and shows that
        // point's data. It recenters at zoom 16 on even indices, reposts itself after the same
        // delay, then advances index. Once index passes the last point, it stops rescheduling and
        // the marker stays on the last point.
        val animHandler = object : Runnable {
            override fun run() {
                if (latLngList.size > index) {
                    MarkerAnimator.animateMarkerTo(marker!!, latLngList[index], animDuration, false)
                    if (index % 2 == 0) zoomTo(16f, latLngList[index])
                    updateText(list[index].item)
                    handler.postDelayed(this, animDuration.toLong())
                    index++
                } else handler.removeCallbacks(this)
            }

        }

        // Play re-creates the marker at startPosition, which is the first point or the point saved
        // by pause. It resumes from the current index and stays disabled until pause or stop.
        rootView.findViewById<FloatingActionButton>(R.id.fabPlay).setOnClickListener {
            if (latLngList.isNotEmpty()) {
                if (startPosition == null) return@setOnClickListener
                marker?.remove()
                marker = mGoogleMap.addMarker(
                    MarkerOptions()
                        .position(startPosition!!)
                        .icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.history_moving_marker)
                        )
                )
                handler.post(animHandler)
                rootView.findViewById<LinearLayout>(R.id.llInfoContainer).visibility =
                    View.VISIBLE
                rootView.findViewById<FloatingActionButton>(R.id.fabPlay).isEnabled = false
                animationCycleStarted = true
            }
        }

        rootView.findViewById<FloatingActionButton>(R.id.fabPause).setOnClickListener {
            if (animationCycleStarted) {
                // This saves the next target, so pressing play again starts the marker there and
                // continues from the same index; after the last step it is the last point.
                startPosition = latLngList[minOf(index, latLngList.size - 1)]
                handler.removeCallbacks(animHandler)
                rootView.findViewById<FloatingActionButton>(R.id.fabPlay).isEnabled = true
                animationCycleStarted = false
            }
        }

        // Stop acts only while playing; after a pause it does nothing. It resets the index, the
        // saved start, the marker, the info panel and the speed (back to 2000 ms, with the speed
        // button enabled again).
        rootView.findViewById<FloatingActionButton>(R.id.fabStop).setOnClickListener {
            if (animationCycleStarted) {
                startPosition = latLngList[0]
                handler.removeCallbacks(animHandler)
                marker?.remove()
                index = 0
                rootView.findViewById<LinearLayout>(R.id.llInfoContainer).visibility = View.GONE
                rootView.findViewById<FloatingActionButton>(R.id.fabPlay).isEnabled = true
                rootView.findViewById<FloatingActionButton>(R.id.fabSpeed).isEnabled = true
                animDuration = 2000
                animationCycleStarted = false
            }
        }

        // animDuration is read again on every step, so a change applies from the next point. From
        // 2000 ms, ten taps bring it down to 1000 ms, and the eleventh tap disables the button.
        rootView.findViewById<FloatingActionButton>(R.id.fabSpeed).setOnClickListener {
            if (animationCycleStarted) {
                if (animDuration > 1000) {
                    animDuration -= 100
                } else {
                    rootView.findViewById<FloatingActionButton>(R.id.fabSpeed).isEnabled = false
                }
            }
        }
    }

    /**
     * The speed is shown as received, followed by the chosen unit label, without any conversion.
     */
    fun updateText(itemX: ItemX) {
        rootView.findViewById<TextView>(R.id.tvDeviceMomentDateTime).text = itemX.deviceTime
        rootView.findViewById<TextView>(R.id.tvDeviceMomentSpeed).text =
            "${itemX.speed} $speedUnit"
    }

    /**
     * The course string is used as the arrow's rotation; points with an empty course get no arrow.
     */
    private fun addDirectionArrow(latLng: LatLng, itemX: ItemX) {
        if (itemX.course.isNotEmpty())
            mGoogleMap.addMarker(
                MarkerOptions().position(latLng).icon(
                    BitmapDescriptorFactory.fromBitmap(IconHelper.getBitmapFromVectorDrawable(context!!, R.drawable.compass_small_sec, itemX.course.toFloat()))
                ))
    }

    /**
     * The icon is the image whose id equals item.status; if none matches, no marker is added.
     * Glide loads it at 76x76 asynchronously, so the marker, placed at the first point and tagged
     * with the Item, joins statusMarkersOnMapList only later.
     */
    private fun addStatusMarker(item: Item, status: ItemX) {
        val iconUrl = item.images.firstOrNull { it.id == item.status }
        if (iconUrl != null) {
            val iconBitmapUri =
                Uri.parse(iconUrl.value)
            val iconWidth = 76
            val iconHeight = 76
            Glide.with(context!!)
                .asBitmap()
                .load(iconBitmapUri)
                .into(object : CustomTarget<Bitmap>(
                    iconWidth,
                    iconHeight
                ) {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val marker = mGoogleMap.addMarker(
                            MarkerOptions()
                                .title(status.deviceTime)
                                .position(
                                    LatLng(
                                        status.lat.toDouble(),
                                        status.lng.toDouble()
                                    )
                                )
                                .icon(
                                    BitmapDescriptorFactory.fromBitmap(
                                        resource
                                    )
                                )
                        )
                        marker.tag = item
                        statusMarkersOnMapList.add(marker)
                    }
                })
        }
    }

    /**
     * Items are matched by rawTime. If no marker is found, for example because its icon is still
     * loading, nothing happens and the selection stays set. On a match the map zooms in and the
     * selection is cleared to null, which the observer ignores, so LiveData does not deliver the
     * same zoom again to a new observer.
     */
    fun zoomToSelectedRouteItem(item: Item) {
        val marker =
            statusMarkersOnMapList.firstOrNull { (it.tag as Item).rawTime == item.rawTime }
        if (marker != null) {
            val location = marker.position
            zoomTo(15f, location)
            sharedViewModel.selectedRouteItem(null)
        }
    }

    fun zoomTo(zoom: Float, latLng: LatLng) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Needs the fragment to be attached, because context!! throws otherwise.
     */
    private fun getColor(colorRes: Int): Int {
        return ContextCompat.getColor(context!!, colorRes)
    }
}
