/*
 * Shows tracked devices, geofences, points of interest, event markers and optional device tails on
 * a map, with a bottom-sheet tooltip for the selected device and a hold-to-confirm lock/unlock
 * button. The MapView is created in onCreateView, and onMapReady then wires a cluster manager and
 * map listeners, registers LiveData observers and asks the shared view model to fetch geofences
 * and devices; that step needs sharedViewModel, which onActivityCreated sets. The activity-scoped
 * shared view model carries selection, events, map type, visibility toggles and the per-device
 * locked flags. Geofences go from it into the fragment-scoped view model as polygon options with
 * text markers, then come back as drawn shapes that are kept so they can be toggled. Clicking
 * empty map or collapsing the tooltip clears the selection, the event marker and the directions
 * button.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.map

import android.content.Intent
import android.content.res.ColorStateList
import android.aldevio.com.gpswoxclientv3.base.BaseFragment
import android.aldevio.com.gpswoxclientv3.base.VehicleImageRepo
import android.aldevio.com.gpswoxclientv3.base.blink
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MapFragmentViewModel
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.geofences.FinalGeofence
import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import android.aldevio.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.aldevio.com.gpswoxclientv3.utils.adapters.MapInfoViewAdapter
import android.aldevio.com.gpswoxclientv3.utils.helpers.LocationHelper
import android.aldevio.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.aldevio.com.gpswoxclientv3.utils.map.MarkerObjectRender
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.ClusterManager
import com.smartgpsclient.ctracspv39.R
import com.taltator.flitrack.vts.extra.LocationUtility
import kotlin.math.floor
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.doAsync
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapFragment : BaseFragment(), OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Set in onMapReady; setMapType returns early until then because mGoogleMap is not yet
     * assigned.
     */
    private var isMapReady = false
    /**
     * Holds the running one-second press timer so that a release, a cancelled gesture or the end
     * of the command request can cancel it before onFinish sends anything.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * preparePolylineTails removes the polyline of each device in this list and then empties it
     * before any new tails are drawn.
     */
    var previosDevicesList: MutableList<Device> = mutableListOf()

    lateinit var sharedViewModel: MainFragmentsSharedViewModel
    private lateinit var mMapView: MapView
    lateinit var mapFragmentViewModel: MapFragmentViewModel
    /**
     * Groups device markers; observeMarkers adds, updates and removes its items, and its renderer
     * is MarkerObjectRender.
     */
    lateinit var clusterManager: ClusterManager<Device>
    lateinit var mGoogleMap: GoogleMap
    private lateinit var bsTooltip: BottomSheetBehavior<View>
    private lateinit var rootView: View
    private lateinit var fabSensors: FloatingActionButton
    private lateinit var fabLockUnlock: FloatingActionButton
    private lateinit var lockUnlockProgress: ProgressBar
    private lateinit var lockUnlockProgressContainer: ViewGroup
    private lateinit var tvLockUnlockText: TextView
    private lateinit var lockUnlockLoading: View
    private lateinit var lockUnlockTick: View
    /**
     * Marker for the last selected event; hideNotificationMarker checks isInitialized because no
     * event may have been chosen yet.
     */
    lateinit var notificationMarker: Marker
    lateinit var notificationMarkerPosition: LatLng

    companion object {
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // With a peek height of 0, the collapsed tooltip sheet is fully out of view, so collapsing
        // it is how the tooltip is hidden.
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        bsTooltip = BottomSheetBehavior.from(rootView.findViewById(R.id.viewBottomSheet))
        bsTooltip.addBottomSheetCallback(tooltipCallback())
        bsTooltip.peekHeight = 0
        mMapView = rootView.findViewById(R.id.mapView)
        // MapView needs the host lifecycle forwarded to it, starting with onCreate; getMapAsync
        // then calls onMapReady later, once the map is usable.
        mMapView.onCreate(savedInstanceState)
        mMapView.getMapAsync(this)
        setNavigationButtonsClicksListeners()
        setupTooltipView()
        return rootView
    }

    /**
     * The lifecycle forwarding below keeps the map's rendering, resources and low-memory handling
     * in step with this fragment.
     */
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

    private lateinit var tvVehicleName: TextView
    private lateinit var tvDeviceModel: TextView
    private lateinit var tvSpeed: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvTotalDistance: TextView
    private lateinit var tvIgnitionName: TextView
    private lateinit var tvStopDuration: TextView
    private lateinit var tvLocation: TextView
    private lateinit var imgVehicle: ImageView
    private lateinit var vehicleImageContainer: ViewGroup
    private lateinit var ivStatus: View
    private lateinit var ivVehicleBorder: ImageView

    /**
     * Caches the tooltip views from rootView, so it must run after inflation, and arms the lock
     * button's press listener.
     */
    private fun setupTooltipView() {
        tvVehicleName = rootView.findViewById(R.id.tvVehicleName)
        tvDeviceModel = rootView.findViewById(R.id.tvDeviceModel)
        vehicleImageContainer = rootView.findViewById(R.id.vehicleContainer)
        tvSpeed = rootView.findViewById(R.id.tvSpeed)
        tvTime = rootView.findViewById(R.id.tvTime)
        ivVehicleBorder = rootView.findViewById(R.id.ivVehicleBorder)

        tvTotalDistance = rootView.findViewById(R.id.tvTotalDistance)
        tvIgnitionName = rootView.findViewById(R.id.lblIgnitionName)
        tvStopDuration = rootView.findViewById(R.id.tvStopDuration)
        tvLocation = rootView.findViewById(R.id.tvLocation)
        imgVehicle = rootView.findViewById(R.id.imgVehicle)
        ivStatus = rootView.findViewById(R.id.ivLocation)
        fabSensors = rootView.findViewById(R.id.fabSensors)
        fabSensors.setOnClickListener {
            openInformationScreen()
        }
        fabLockUnlock = rootView.findViewById(R.id.fabLockUnlock)
        lockUnlockProgress = rootView.findViewById(R.id.lockUnlockProgress)
        lockUnlockProgressContainer = rootView.findViewById(R.id.lockLockProgressContainer)
        tvLockUnlockText = rootView.findViewById(R.id.tvLockUnlockText)
        lockUnlockLoading = rootView.findViewById(R.id.lockUnlockLoading)
        lockUnlockTick = rootView.findViewById(R.id.lockUnlockTick)
        setLockUnlockLongListener()
    }

    /**
     * Fades the lock/unlock progress overlay in over the given number of milliseconds; 1 ms makes
     * it appear almost at once.
     */
    private fun showLockUnlockProgressContainer(duration: Long) {
        lockUnlockProgressContainer.animate().alpha(1f).setDuration(duration).start()
    }

    /**
     * Sends the lock or unlock command for the selected device; with no selected device nothing
     * happens. A device with no entry in deviceByLockedStatus counts as unlocked, so its first
     * command is engineStop.
     */
    private fun callLockUnLockAPI() {
        val device = sharedViewModel.observeSelectedDevice().value
        if (device != null) {
            val isDeviceLocked = sharedViewModel.deviceByLockedStatus[device.id] ?: false
            val type = if (isDeviceLocked) {
                "engineResume"
            } else {
                "engineStop"
            }

            val map = hashMapOf<String, Any>()
            map["device_id"] = device.id
            map["type"] = type
            // While the request is pending the spinner shows, the touch listener is detached so no
            // second command can start, and the overlay stays visible.
            lockUnlockLoading.visibility = View.VISIBLE
            removeSetLockUnlockLongListener()
            showLockUnlockProgressContainer(1)
            NetworkingManager.createRetrofit().sendGprsCommand(device.id, type, map)
                .enqueue(object : Callback<SuccessResponse> {
                    override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                        // Failure restores the press listener, fades the overlay out over 1000 ms
                        // and hides the spinner; the locked flag stays unchanged.
                        setLockUnlockLongListener()
                        resetLockUnLockTimer(true)
                        lockUnlockLoading.visibility = View.GONE
                        // The user may have left the screen while the command was pending.
                        if (isAdded) makeToast(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<SuccessResponse>,
                        response: Response<SuccessResponse>
                    ) {
                        setLockUnlockLongListener()
                        resetLockUnLockTimer(true)
                        lockUnlockLoading.visibility = View.GONE
                        // The command counts as accepted only when the HTTP call succeeded and the
                        // body carries no error; the tick then fades out over one second and the
                        // stored flag is inverted.
                        if (response.isSuccessful && response.body()!!.error == null) {
                            lockUnlockTick.alpha = 1f
                            lockUnlockTick.animate().alpha(0f).setDuration(1000).start()
                            sharedViewModel.deviceByLockedStatus[device.id] = !isDeviceLocked
                            // The fab's icon, colour, tag and progress colour are redrawn from the
                            // new state so the next press sends the opposite command; a fragment
                            // the user has left has no context to draw them with.
                            if (isAdded) considerUpdatingLockedStatus(device)
                        } else if (isAdded) {
                            makeToast(getString(R.string.vehicle_disconnected))
                        }
                    }
                })
        }
    }

    /**
     * Starts the one-second hold: the overlay label comes from the fab tag that
     * considerUpdatingLockedStatus set for the current state.
     */
    private fun startLockUnlockCountDown() {
        tvLockUnlockText.text = fabLockUnlock.tag.toString()
        showLockUnlockProgressContainer(100)
        val duration = 1000L
        countDownTimer = object : CountDownTimer(duration, 1) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress grows as time passes; for example, with 250 ms left, 250 * 100 / 1000 =
                // 25, so the bar shows 75.
                lockUnlockProgress.progress =
                    (100 - (millisUntilFinished * 100L / duration).toInt())
            }

            override fun onFinish() {
                // The command is only sent if the finger stays down for the full second, because
                // ACTION_UP or ACTION_CANCEL cancels the timer before onFinish.
                callLockUnLockAPI()
            }
        }
        countDownTimer!!.start()
    }

    private fun hideLockUnlockProgressContainer(duration: Long) {
        lockUnlockProgressContainer.animate().alpha(0f).setDuration(duration).start()
    }

    /**
     * Fades the overlay out over 1000 ms after a server reply or over 100 ms after a release,
     * cancels the timer so onFinish cannot fire, then performs a click on the fab.
     */
    private fun resetLockUnLockTimer(fromAPI: Boolean) {
        hideLockUnlockProgressContainer(if (fromAPI) 1000 else 100)
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        fabLockUnlock.performClick()
    }

    private fun setLockUnlockLongListener() {
        // A cancelled gesture resets the timer as a release does, so no command is sent.
        fabLockUnlock.setOnTouchListener { _, motionEvent ->
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startLockUnlockCountDown()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    resetLockUnLockTimer(false)
                }
            }
            // Returning true consumes the whole gesture, so this listener also receives the
            // matching up or cancel event.
            true
        }
    }

    /**
     * Used while a command is in flight; setLockUnlockLongListener restores the listener when the
     * request ends.
     */
    private fun removeSetLockUnlockLongListener() {
        fabLockUnlock.setOnTouchListener(null)
    }

    private fun openInformationScreen() {
        // The information dialog opens only when the host is MainMapActivity; in any other host
        // the press does nothing.
        if (activity != null && activity is MainMapActivity) {
            DeviceInfoFragment.newInstance()
                .show(activity!!.supportFragmentManager, DeviceInfoFragment::class.java.simpleName)
        }
    }

    private fun showHideTooltip(show: Boolean) {
        if (show) {
            bsTooltip.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun tooltipCallback(): BottomSheetBehavior.BottomSheetCallback {
        return object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            /**
             * Collapsing the sheet, whether by drag or in code, runs the same reset as an
             * empty-map click; onMapClick ignores the position it is given. It then hides both
             * tooltip fabs.
             */
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    onMapClick(LatLng(0.0, 0.0))
                    fabSensors.hide()
                    fabLockUnlock.hide()
                }
            }
        }
    }

    /**
     * These buttons only report their view id to the shared view model; whatever observes it
     * decides the action.
     */
    private fun setNavigationButtonsClicksListeners() {
        rootView.findViewById<FloatingActionButton>(R.id.fabMapType).setOnClickListener {
            sharedViewModel.setOnNavigationButtonClick(view!!.findViewById<FloatingActionButton>(R.id.fabMapType).id)
        }
        rootView.findViewById<FloatingActionButton>(R.id.fabNavigationDrawer)
            .setOnClickListener {
                sharedViewModel.setOnNavigationButtonClick(view!!.findViewById<FloatingActionButton>(R.id.fabNavigationDrawer).id)
            }
        rootView.findViewById<View>(R.id.fabNotificationsDrawer).setOnClickListener {
            sharedViewModel.setOnNavigationButtonClick(view!!.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).id)

        }
        rootView.findViewById<View>(R.id.fabAddAlert).setOnClickListener {
            launchAlertScreen()
        }
    }

    private fun launchAlertScreen() {
        val selectedVehicle = sharedViewModel.observeSelectedDevice().value
        // The selected vehicle may be null when no device is selected, and it is passed on as is.
        activity!!.startActivity(AlertsActivity.getIntent(requireActivity(), selectedVehicle))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The shared view model is scoped to the activity, so other fragments in it get the same
        // instance; the map view model belongs to this fragment alone.
        sharedViewModel = ViewModelProviders.of(activity!!)
            .get(MainFragmentsSharedViewModel::class.java)
        mapFragmentViewModel = ViewModelProviders.of(this)
            .get(MapFragmentViewModel::class.java)
    }

    /**
     * Hides the map's own 'my location button' and lets the current location button trigger it
     */
    fun setCurrentLocation(mMap: GoogleMap) {
        val locationButton = (mMapView.findViewById<View>("1".toInt())
            .parent as View).findViewById<View>("2".toInt())
        locationButton.visibility = View.GONE
        rootView.findViewById<View>(R.id.fabCurrentLocation).setOnClickListener {
            locationButton.performClick()
        }
        // The camera starts at a fixed point and then animates to zoom level 4 over 2000 ms.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(-14.4537636, -55.0158183)))
        mMap.animateCamera(CameraUpdateFactory.zoomTo(4F), 2000, null)
    }

    override fun onMapReady(mMap: GoogleMap) {
        isMapReady = true
        mGoogleMap = mMap
        mMap.uiSettings.isCompassEnabled = false
        // The cluster manager must be the camera-idle and marker-click listener so that it
        // reclusters after camera moves and routes marker clicks to the cluster listeners set
        // below.
        clusterManager = ClusterManager(requireContext(), mGoogleMap)
        clusterManager.renderer = MarkerObjectRender(context, mGoogleMap, clusterManager)
        mMap.setOnCameraIdleListener(clusterManager)
        mMap.setOnMarkerClickListener(clusterManager)
        mMap.setOnMapClickListener(this)
        prepareMapControls(mMap)
        mMap.setInfoWindowAdapter(MapInfoViewAdapter(requireContext()))
        mMap.uiSettings.isMapToolbarEnabled = false
        // Tapping the info window of any marker except an event marker shows the directions button
        // for that marker's position; event markers are tagged with their Event in
        // setNotificationClickObserver.
        mMap.setOnInfoWindowClickListener { homingMarker ->
            if (homingMarker != null) {
                if (homingMarker.tag !is Event) {
                    showDirectionButton(homingMarker.position)
                }
            }
        }

        // Observers are registered before the fetch, and setObservers also requests the user's
        // points of interest.
        setObservers()
        fetchData()

        clusterManager.setOnClusterClickListener {
            // Zooms in one whole level on the cluster; for example, at zoom 12.4 it moves to
            // floor(13.4) = 13 over 300 ms. Returning true stops the default handling.
            mMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    it?.position, floor((mMap.cameraPosition.zoom + 1).toDouble()).toFloat()
                ), 300, null
            )
            true
        }

        clusterManager.setOnClusterItemClickListener {
            var device: Device? = it

            // indexOf uses equality, so this finds the matching device in the shared marker list
            // and selects that instance instead of the clicked item. If no match is found, the
            // clicked item is selected as is.
            val index = sharedViewModel.observeDevicesListForMarkers().value?.indexOf(device)

            if (index != null && index != -1)
                device = sharedViewModel.observeDevicesListForMarkers().value?.get(index)

            sharedViewModel.setSelectedDevice(device)
            true
        }
    }

    fun openAddress(location: LatLng) {
        // Builds a geo URI with the location as both centre and query, and the intent is
        // restricted to one package.
        val uri: Uri = Uri.parse("geo:${location.latitude},${location.longitude}?q=" +
                "${location.latitude},${location.longitude}?z=8")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.google.android.apps.maps")
        startActivity(intent)
    }

    fun showDirectionButton(location: LatLng) {
        // Each call rebinds the click listener, so the button always opens the most recent
        // location.
        rootView.findViewById<FloatingActionButton>(R.id.fabDirections).show()
        rootView.findViewById<FloatingActionButton>(R.id.fabDirections).setOnClickListener {
            openAddress(location)
        }
    }

    private fun fetchData() {
        sharedViewModel.fetchGeofences()
        sharedViewModel.fetchDevices()
    }

    /**
     * Clears selection, event marker, tooltip, bottom navigation and directions button; the
     * clicked position is never used.
     */
    override fun onMapClick(p0: LatLng?) {
        showHideTooltip(false)
        hideNotificationMarker()
        sharedViewModel.showBottomNavigation(false)
        sharedViewModel.setSelectedDevice(null)
        sharedViewModel.setNotificationClick(null)
        hideDirectionsButton()
    }

    fun hideDirectionsButton() {
        rootView.findViewById<FloatingActionButton>(R.id.fabDirections).hide()
    }

    /**
     * Sets all of the observers available in the fragment
     */
    private fun setObservers() {
        // The map type arrives as an Int id that setMapType maps to a map type and style.
        sharedViewModel.getMapType().observe(viewLifecycleOwner, Observer {
            setMapType(it)
        })
        setNotificationClickObserver()
        setGeofencesObserver()
        setErrorMessageObserver()
        setGeofencesObserver()
        setGeofenceWithTextObserver()
        setGeofencesVisabilityObserver()
        setDevicesObserver()
        setMarkersObserver()
        setOnDeviceSelectObserver()
        setNotifButtonStateObserver()
        setPoisObserver()
        sharedViewModel.fetchUserPois()

        // The tooltip is filled both when the selection changes and when fresh data for the
        // selected device arrives.
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, {
            tooltipDataObserver(it)
        })

        sharedViewModel.observeSelectedDeviceNewInfo().observe(viewLifecycleOwner, {
            tooltipDataObserver(it)
        })
    }

    /**
     * A null device leaves the tooltip contents as they were; closing the tooltip is handled
     * elsewhere.
     */
    private fun tooltipDataObserver(item: Device?) {
        if (item != null) {
            tvVehicleName.text = item.name
            tvDeviceModel.text = item.device_data?.registration_number
            // For example, speed 42 with unit "km/h" gives "42 km/h"; %d takes an integer speed.
            tvSpeed.text = String.format("%d %s", item.speed, item.distance_unit_hour)
            tvTime.text = item.time

            setIgnitionState(item)

            tvStopDuration.text = item.stop_duration

            LocationUtility.setLocationBaseOnLatLng(
                context,
                item.lat,
                item.lng,
                "-",
                tvLocation
            )

            val url = item.device_data?.icon?.path
            // The icon path is appended to the stored base URL and every "/api" is then removed
            // from the result. For example, "host/api/" + "images/car.png" becomes
            // "host/images/car.png".
            val imageUrl = "${ShPref.getString("base_app_url")}$url".replace(
                "/api",
                "",
                false
            )
            loadVehicleImage(imageUrl, item)

            // The status dot is tinted with the device status colour and then blinks.
            val drawable: Drawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.circular_border_shape)!!
            drawable.setTint(OthersHelpers.getDeviceStatusColor(requireContext(), item))
            ivStatus.background = drawable
            ivStatus.blink()
        }
    }

    /**
     * The border blinks and gets an 8-pixel stroke in the status colour. Glide loads the URL and
     * falls back to the pin icon on error, and the same ImageView is then also handed to
     * VehicleImageRepo.
     */
    private fun loadVehicleImage(url: String, device: Device) {
        ivVehicleBorder.blink()
        val statusColor = OthersHelpers.getDeviceStatusColor(requireContext(), device)
        val borderShape = ivVehicleBorder.background as GradientDrawable
        borderShape.setStroke(8, statusColor)
        Glide.with(this)
            .load(url)
            .error(R.drawable.ic_location_pin)
            .into(imgVehicle)

        val vehicleImageRepo = VehicleImageRepo(NetworkingManager())
        vehicleImageRepo.setImage(imgVehicle, device, true)

    }

    /**
     * Only the first sensor of type "acc" is used, and its value and name go into these two
     * labels; if there is none, both keep their previous text.
     */
    private fun setIgnitionState(item: Device) {
        for (sensor in item.sensors) {
            if (sensor.type == "acc") {
                tvTotalDistance.text = sensor.value
                tvIgnitionName.text = sensor.name
                break
            }
        }
    }

    private fun setPoisObserver() {
        sharedViewModel.observePoisList().observe(viewLifecycleOwner,
            object : Observer<List<MapIcon?>?> {
                override fun onChanged(poisList: List<MapIcon?>?) {
                    // Null or empty point-of-interest lists are ignored, so any markers already on
                    // the map stay as they are.
                    if (poisList != null && poisList.size > 0) {
                        setPoisStatusObserver(poisList)
                    }
                }
            })
    }

    /**
     * The visibility toggle decides whether the given points of interest are drawn or removed.
     */
    fun setPoisStatusObserver(poisList: List<MapIcon?>?) {
        sharedViewModel.observePoisStatus().observe(viewLifecycleOwner, Observer {
            if (it) {
                showPois(poisList)
            } else {
                hidePois()
            }
        })
    }

    fun hidePois() {
        // Removes every stored point-of-interest marker from the map and then stores an empty
        // list, so a second call does nothing.
        for (poisPoligone in mapFragmentViewModel.getPoisMarkerList()) {
            poisPoligone.remove()
        }
        mapFragmentViewModel.setPoisMarkersList(mutableListOf())
    }

    fun showPois(poisList: List<MapIcon?>?) {
        val markersList: MutableList<Marker> = mutableListOf()
        for (item in poisList!!) {
            var latLng: LatLng? = null
            try {
                // An item whose coordinates fail to parse is logged and skipped; the rest are
                // still drawn.
                latLng = LocationHelper.getLatLngFromCoordinates(item!!.coordinates)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (latLng != null) {
                val marker = mGoogleMap.addMarker(
                    MarkerOptions().title(item!!.name).position(latLng).icon(item.iconBitmapDescriptor)
                )
                markersList.add(marker)
            }
        }
        // The markers are stored so that hidePois can remove them later.
        mapFragmentViewModel.setPoisMarkersList(markersList)
    }

    private fun setNotifButtonStateObserver() {
        sharedViewModel.observeBottomNavigationStatus()
            .observe(this, { status ->
                observeTooltipShowHide(status)
            })
    }

    /**
     * While the tooltip is shown, the notifications button becomes a close button that clears the
     * selection; otherwise it gets back its icon and its navigation click.
     */
    private fun observeTooltipShowHide(status: Boolean) {
        if (status) {
            view!!.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer)
                .setImageResource(R.drawable.ic_close_black)
            view!!.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer)
                .setOnClickListener {
                    sharedViewModel.setSelectedDevice(null)
                    sharedViewModel.showBottomNavigation(false)
                    showHideTooltip(false)
                }
            showHideTooltip(true)
            hideDirectionsButton()
        } else {
            view!!.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer)
                .setImageResource(R.drawable.ic_notifications_primary)
            view!!.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer)
                .setOnClickListener {
                    sharedViewModel.setOnNavigationButtonClick(view!!.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).id)
                }
        }
    }

    private fun setOnDeviceSelectObserver() {
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, Observer { vehicle ->
            observeDeviceSelect(vehicle)
        })
    }

    /**
     * A null selection only hides the directions button. A device opens the tooltip, zooms to zoom
     * level 16, shows both fabs and redraws the lock button for that device.
     */
    private fun observeDeviceSelect(newVehicle: Device?) {
        hideDirectionsButton()

        if (newVehicle != null) {
            sharedViewModel.showBottomNavigation(true)
            bsTooltip.state = BottomSheetBehavior.STATE_EXPANDED
            zoomIn(LatLng(newVehicle.lat, newVehicle.lng))
            fabSensors.show()
            fabLockUnlock.show()

            considerUpdatingLockedStatus(newVehicle)
        }
    }

    /**
     * A device flagged as locked gets a red fab with a closed lock, the unlock label as tag and a
     * green progress bar. A null or false flag gets the opposite: green, open lock, lock label and
     * a red bar. startLockUnlockCountDown reads the tag.
     */
    private fun considerUpdatingLockedStatus(newVehicle: Device) {
        val lockedStatus = sharedViewModel.deviceByLockedStatus[newVehicle.id]
        if (lockedStatus != null && lockedStatus) {
            fabLockUnlock.tag = getString(R.string.sending_unlock_command)
            fabLockUnlock.setImageResource(R.drawable.ic_baseline_lock_24)
            fabLockUnlock.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.material_red600))
            lockUnlockProgress.progressDrawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.round_corner_progress_green)
        } else {
            fabLockUnlock.setImageResource(R.drawable.ic_baseline_lock_open_24)
            fabLockUnlock.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.material_green600))
            fabLockUnlock.tag = getString(R.string.sending_lock_command)
            lockUnlockProgress.progressDrawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.round_corner_progress_red)
        }
    }

    private fun setMarkersObserver() {
        sharedViewModel.observeDevicesListForMarkers().observe(
            viewLifecycleOwner,
            Observer { devicesList ->
                observeMarkers(devicesList)
            })
        // Fresh data recentres the camera only while a device with a positive id is selected.
        sharedViewModel.observeSelectedDeviceNewInfo().observe(viewLifecycleOwner) {
            if(sharedViewModel.observeSelectedDevice().value != null && sharedViewModel.observeSelectedDevice().value!!.id > 0){
                zoomIn(LatLng(it.lat,it.lng))
            }
        }
        sharedViewModel.deviceActive
            .observe(viewLifecycleOwner, OnDeviceUpdateStatus(this))
    }

    /**
     * A device counts as online only when device_data.active == 1; others are left out of both the
     * marker set and the bounds.
     */
    private fun observeMarkers(devicesList: List<Device>) {
        val allOnlineDevices: MutableList<Device> = mutableListOf()
        val allMarkersBounds = LatLngBounds.Builder()
        for (device in devicesList) {
            val deviceData = device.device_data
            if (deviceData != null && deviceData.active != null && deviceData.active == 1) {
                allOnlineDevices.add(device)
                allMarkersBounds.include(device.position)
            }
        }

        // The first time no markers are rendered, all online devices are added and the camera fits
        // them with 50 px padding. The size check is needed because LatLngBounds.Builder.build
        // throws when no point was included.
        if (clusterManager.markerCollection.markers.size == 0) {
            clusterManager.addItems(allOnlineDevices)
            if (allOnlineDevices.size > 0) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(allMarkersBounds.build(), 50))
            }
        } else {
            // Later lists are applied device by device: active ones are updated, or added if the
            // cluster manager does not hold them yet, and the others are removed. For example, a
            // device going from active 1 to 0 disappears from the map.
            for (device in devicesList) {
                if (device.device_data?.active == 1) {
                    if (!clusterManager.updateItem(device)) {
                        clusterManager.addItem(device)
                    }
                } else {
                    clusterManager.removeItem(device)
                }
            }
        }
        // Reclustering is needed for the item changes to show on the map; tails are then rebuilt
        // for the online devices only.
        clusterManager.cluster()
        preparePolylineTails(allOnlineDevices)
    }

    /**
     * Removes every tail drawn last time, then, if tails are switched on, builds new ones off the
     * main thread through PrepareMapPolylineTails.
     */
    fun preparePolylineTails(devicesList: MutableList<Device>) {
        if (previosDevicesList.size > 0) {
            for (previousDevice in previosDevicesList) {
                if (previousDevice.polyline != null) {
                    previousDevice.polyline!!.remove()
                }
            }

            previosDevicesList.clear()
        }

        if (sharedViewModel.tailsStatus().value as Boolean) {
            doAsync(null, PrepareMapPolylineTails(this, devicesList))
        }
    }

    private fun setDevicesObserver() {
        sharedViewModel.getDevicesCallResult().observe(viewLifecycleOwner, Observer { })
    }

    private fun setGeofencesVisabilityObserver() {
        // One toggle shows or hides every drawn geofence, both the polygon and its text marker
        // together.
        sharedViewModel.geofencesStatus().observe(viewLifecycleOwner, Observer {
            val geofencesList: List<FinalGeofence>? = mapFragmentViewModel.getGeofencesFinalList()
            if (geofencesList != null) {
                for (geofence in geofencesList) {
                    geofence.actualGeofence.isVisible = it
                    geofence.actualPolygonText.isVisible = it
                }
            }
        })

        // Turning tails on or off redraws them for the whole marker list, without the active
        // filter that observeMarkers applies; an empty or missing list is ignored.
        sharedViewModel.tailsStatus().observe(viewLifecycleOwner, Observer {
            val devicesList: MutableList<Device>? = sharedViewModel.observeDevicesListForMarkers().value?.toMutableList()
            if (devicesList != null && devicesList.size > 0) {
                preparePolylineTails(devicesList)
            }
        })
    }

    private fun setGeofenceWithTextObserver() {
        mapFragmentViewModel.getGeofencesWithText()
            .observe(this,
                { geofenceWithTexList ->
                    val finalGeofenceList: MutableList<FinalGeofence> = mutableListOf()

                    for (geofenceWithText in geofenceWithTexList!!) {
                        // A polygon needs at least three points, so shorter geofences are skipped
                        // and get neither a shape nor a text marker.
                        if (geofenceWithText.polygone.points.size > 2) {
                            val polygonActual = mGoogleMap.addPolygon(geofenceWithText.polygone)

//                    Creating marker text
                            val geofenceMarker = mGoogleMap.addMarker(geofenceWithText.markerAsText)
//                    TAG used to hold geofence data to be used when clicked
                            geofenceMarker.tag = geofenceWithText
                            val finalGeofence = FinalGeofence(polygonActual, geofenceMarker)
                            // New shapes follow the current geofence toggle and are visible when
                            // the toggle has no value yet.
                            if (sharedViewModel.geofencesStatus().value != null) {
                                finalGeofence.actualGeofence.isVisible = sharedViewModel.geofencesStatus().value!!
                                finalGeofence.actualPolygonText.isVisible = sharedViewModel.geofencesStatus().value!!
                            } else {
                                finalGeofence.actualGeofence.isVisible = true
                                finalGeofence.actualPolygonText.isVisible = true
                            }
                            finalGeofenceList.add(finalGeofence)
                            // The same growing list is stored again after each added geofence, so
                            // setGeofencesVisabilityObserver can toggle every shape drawn so far.
                            mapFragmentViewModel.setGeofencesList(finalGeofenceList)
                        }
                    }
                })
    }

    private fun setErrorMessageObserver() {
        sharedViewModel.errorMessage().observe(viewLifecycleOwner, Observer {
            makeToast(it)
        })
    }

    private fun setGeofencesObserver() {
        sharedViewModel.geofences().observe(viewLifecycleOwner, Observer { geofenceItems ->
            val geofencesWithTextList: MutableList<GeofenceWithText> = mutableListOf()

            for (geofence in geofenceItems) {
                // Geofences are prepared only while no final list is stored; after that, every
                // item is skipped and an empty list is posted, so nothing is drawn twice.
                if (geofenceItems != null && mapFragmentViewModel.getGeofencesFinalList() == null) {
                    // Only active geofences with non-empty coordinates are prepared.
                    if (geofence.coordinates != null && geofence.coordinates != "") {
                        if (geofence.active != null && geofence.active == 1) {
                            geofencesWithTextList.add(prepareGeofences(geofence))
                        }
                    }
                }
            }
            mapFragmentViewModel.setGeofencesWithTextList(geofencesWithTextList)
        })
    }

    fun prepareGeofences(geofence: Geofence): GeofenceWithText {
        // The coordinates are parsed once and used for both the polygon and its text marker.
        val actualPolygonCoordinates = LocationHelper.parseCoordinatesJson(geofence.coordinates!!)
        val actualPolygonChapters = LocationHelper.getPolygonOptions(geofence, actualPolygonCoordinates)

        val markerAsTextPolygon = LocationHelper.getPolygonTextMarkerOptions(geofence, actualPolygonCoordinates)

        return GeofenceWithText(actualPolygonChapters, markerAsTextPolygon)
    }


    private fun setNotificationClickObserver() {
        sharedViewModel.getSelectedEvent().observe(viewLifecycleOwner, Observer { event ->
            hideDirectionsButton()
            // Any previous event marker is removed first, so at most one event marker shows at a
            // time.
            hideNotificationMarker()

            if (event != null) {
                val latitude = event.getLatitude()?.toDouble()
                val longitude = event.getLongitude()?.toDouble()
                val locationName = event.getName()

                // Events with missing or zero coordinates produce no marker and no camera move.
                if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
                    notificationMarkerPosition = LatLng(latitude, longitude)
                    val mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.test_marker)
                    notificationMarker = mGoogleMap.addMarker(
                        MarkerOptions()
                            .position(notificationMarkerPosition)
                            .title(locationName)
                            .snippet(locationName)
                            .icon(mapIcon)
                    )
                    // The Event tag lets the info-window click listener in onMapReady skip the
                    // directions button for this marker.
                    notificationMarker.tag = event
                    zoomIn(notificationMarker)
                }
            }
        })
    }

    /**
     * Also hides the directions button, since it may point at the removed marker.
     */
    fun hideNotificationMarker() {
        hideDirectionsButton()
        if (::notificationMarker.isInitialized) {
            notificationMarker.hideInfoWindow()
            notificationMarker.remove()
        }
    }

    /**
     * Devices are shown at zoom level 16.
     */
    fun zoomIn(selectedLatLng: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16f)
        mGoogleMap.animateCamera(cameraUpdate)
    }
    /**
     * Markers are shown at zoom level 15. The info window opens whether the animation finishes or
     * is interrupted, and the directions button is hidden either way.
     */
    fun zoomIn(marker: Marker) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.position, 15f)
        mGoogleMap.animateCamera(cameraUpdate,object :GoogleMap.CancelableCallback{
            override fun onFinish() {
                marker.showInfoWindow()
                hideDirectionsButton()
            }
            override fun onCancel() {
                marker.showInfoWindow()
                hideDirectionsButton()
            }
        })
    }

    private fun zoomOut(selectedLatLng: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15f)
        mGoogleMap.animateCamera(cameraUpdate)
    }

    private fun prepareMapControls(mMap: GoogleMap) {

        // The plus and minus buttons each change the zoom by one step.
        view!!.findViewById<FloatingActionButton>(R.id.fabPlus).setOnClickListener {
            mMap.animateCamera(CameraUpdateFactory.zoomIn())
        }
        view!!.findViewById<FloatingActionButton>(R.id.fabMinus).setOnClickListener {
            mMap.animateCamera(CameraUpdateFactory.zoomOut())
        }
    }

    /**
     * Used to set the style for the base map
     *
     * @param mapType used as an id for the map style
     */
    fun setMapType(mapType: Int?) {
        // Values other than 1 to 5, or null, leave the map as it is. 1 and 5 both use the normal
        // map with a light or dark raw style, 2 is hybrid, 3 satellite and 4 terrain.
        if (!isMapReady)
            return
        when (mapType) {
            1 -> {
                mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                mGoogleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        requireContext(),
                        R.raw.normal_map_style
                    )
                )
            }
            3 -> {
                mGoogleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
            4 -> {
                mGoogleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
            2 -> {
                mGoogleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            5 -> {
                mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                mGoogleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        requireContext(),
                        R.raw.dark_map_style
                    )
                )
            }
        }
    }
}
