/*
 * Lets the user pick a place by panning a map. Each time the camera stops, the centre point is
 * turned into an address by LocationHelper, shown on screen and stored in one PlacePickerData.
 * Pressing done sends that data back as JSON with RESULT_OK. The map loads asynchronously, so both
 * listeners are attached only in onMapReady, and the done button does nothing before then.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import android.aldevio.com.gpswoxclientv3.utils.helpers.LocationHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

class PlacePickerActivity : AppCompatActivity(), OnMapReadyCallback {

    lateinit var mMap: GoogleMap

    companion object {
        const val ADDRESS_INFO = "pickup_address_info"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)

        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // A single instance is captured by both listeners: the camera listener writes it and the
        // done button reads it.
        val placePickerData = PlacePickerData()

        mMap.setOnCameraIdleListener {
            val target = mMap.cameraPosition.target
            val address = LocationHelper.getAddress(this, LatLng(target.latitude, target.longitude))

            findViewById<TextView>(R.id.addressTv).text = address

            placePickerData.apply {
                latLng = target
                this.address = address
            }
        }

        findViewById<FloatingActionButton>(R.id.done).setOnClickListener {
            // The address stays empty until a camera stop yields a non-empty one, so an early tap
            // leaves the activity open.
            if(placePickerData.address != ""){
                // Reuses the launching intent, so its existing extras go back along with
                // ADDRESS_INFO.
                val dataToSend = intent
                dataToSend.putExtra(ADDRESS_INFO, Gson().toJson(placePickerData))
                setResult(Activity.RESULT_OK, dataToSend)
                finish()
            }
        }




    }
}
