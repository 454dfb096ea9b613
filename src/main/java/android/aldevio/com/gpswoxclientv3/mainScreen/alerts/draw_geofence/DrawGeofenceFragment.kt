/*
 * Lets the user place a circular geofence on a map and save it through the activity-scoped
 * AlertsViewModel, which holds all the state: device id, name, centre, radius and trigger type.
 * onActivityCreated leaves at once when no device is selected. Otherwise it adds the map, wires
 * the radius bar and the trigger radio group, and observes the save result. Every change to the
 * radius or the centre is written into the view model and then redrawn from it by drawGeofence,
 * which does nothing until onMapReady has stored the map. Saving passes only a name, so the other
 * values must already be in the view model.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.alerts.draw_geofence

import android.aldevio.com.gpswoxclientv3.base.BaseFragment
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.base.getAllPoints
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.smartgpsclient.ctracspv39.R

/**
 * The geofence alert of the selected device: a circle around the device's position whose radius
 * and trigger (enter, leave, both) are chosen here, then saved as a geofence alert.
 */
class DrawGeofenceFragment : BaseFragment(), OnMapReadyCallback {

    /**
     * The radius is in metres, as showRadius labels it. The seek bar holds only the offset above
     * MIN_RADIUS, so its range 0..4950 maps to radii 50..5000. The TYPE_ values are the strings
     * stored in mGeofenceType.
     */
    companion object {
        const val MIN_RADIUS = 50
        const val MAX_RADIUS = 5000
        const val TYPE_IN = "geofence_in"
        const val TYPE_OUT = "geofence_out"
        const val TYPE_IN_OUT = "geofence_inout"
    }

    private val mSharedViewModel: AlertsViewModel by activityViewModels()
    private var mGoogleMap: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_draw_geofence, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A device id of 0 means no device is chosen. The fragment returns before wiring anything,
        // so no map or listener is set up without a device.
        if (mSharedViewModel.mDeviceId == 0) {
            makeToast(getString(R.string.please_select_object))
            findNavController().navigateUp()
            return
        }

        initMap()
        setRadiusSelector()
        setTypeSelector()

        // Only the name goes with the call; position, radius and type reach the view model as its
        // fields, so they must be set before this tap.
        requireView().findViewById<Button>(R.id.btnSaveGeofence).setOnClickListener {
            mSharedViewModel.addGeofenceAndAlert(AlertsViewModel.getGeofenceAlertName(mSharedViewModel.mDeviceId))
        }

        // The dialog is hidden first on every result, so only Loading leaves it showing. The
        // observer is tied to viewLifecycleOwner and stops when the view is destroyed.
        mSharedViewModel.mAddAlertGeofenceResponse.observe(viewLifecycleOwner, Observer { result ->
            hideLoading()
            when (result) {
                is Result.Loading -> showLoading()
                is Result.Success -> findNavController().navigateUp()
                is Result.Failure -> makeToast(result.message.message)
            }
        })
    }

    private fun initMap() {
        // getMapAsync later calls onMapReady on this fragment. Until then mGoogleMap is null and
        // drawGeofence returns early.
        val supportMapFragment = SupportMapFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.mapContainer, supportMapFragment).commit()
        supportMapFragment.getMapAsync(this)
    }

    private fun setRadiusSelector() {
        val seekBar = requireView().findViewById<SeekBar>(R.id.sbRadius)
        // Example: a stored radius of 300 gives progress 250, and dragging to 1000 stores 1050.
        // Progress is set before the listener is attached, so the first value is shown by the
        // direct showRadius call and is not written back.
        seekBar.max = MAX_RADIUS - MIN_RADIUS
        seekBar.progress = mSharedViewModel.mRadius.toInt() - MIN_RADIUS
        showRadius()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for every change, whether it comes from the user or from code. It stores
                // the radius, updates the label and redraws; drawGeofence skips the drawing while
                // the map is not ready.
                mSharedViewModel.mRadius = (progress + MIN_RADIUS).toDouble()
                showRadius()
                drawGeofence()
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {}
            override fun onStopTrackingTouch(bar: SeekBar?) {}
        })
    }

    private fun showRadius() {
        // The label uses the radius cut to whole metres, e.g. 1050.0 becomes "1050 m".
        requireView().findViewById<TextView>(R.id.tvRadius).text = "${mSharedViewModel.mRadius.toInt()} m"
    }

    private fun setTypeSelector() {
        val group = requireView().findViewById<RadioGroup>(R.id.rgGeofenceType)
        // An empty type is stored as TYPE_IN, so a save without touching the group still sends a
        // type. Any value that is not out or in-out checks the "in" button.
        if (mSharedViewModel.mGeofenceType == "") mSharedViewModel.mGeofenceType = TYPE_IN
        group.check(
            when (mSharedViewModel.mGeofenceType) {
                TYPE_OUT -> R.id.rbGeofenceOut
                TYPE_IN_OUT -> R.id.rbGeofenceInOut
                else -> R.id.rbGeofenceIn
            }
        )
        // The listener is attached after check(), so the initial selection does not write back.
        // Any id other than the out and in-out buttons maps to TYPE_IN.
        group.setOnCheckedChangeListener { _, checkedId ->
            mSharedViewModel.mGeofenceType = when (checkedId) {
                R.id.rbGeofenceOut -> TYPE_OUT
                R.id.rbGeofenceInOut -> TYPE_IN_OUT
                else -> TYPE_IN
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        // A tap moves the centre of the circle.
        googleMap.setOnMapClickListener {
            mSharedViewModel.mPosition = it
            drawGeofence()
        }
        // The camera moves only here, at zoom 14 on the stored position. Later taps move the
        // circle but not the camera.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mSharedViewModel.mPosition, 14f))
        drawGeofence()
    }

    private fun drawGeofence() {
        val map = mGoogleMap ?: return
        // clear() removes the earlier marker and polygon, so each redraw shows one marker at the
        // centre and one polygon from getAllPoints for the current radius.
        map.clear()
        map.addMarker(MarkerOptions().position(mSharedViewModel.mPosition).title(mSharedViewModel.mDeviceName))
        map.addPolygon(
            PolygonOptions()
                .addAll(mSharedViewModel.mPosition.getAllPoints(mSharedViewModel.mRadius))
                .strokeColor(ContextCompat.getColor(requireContext(), R.color.orange))
                .fillColor(0x33FF9800)
        )
    }
}
