/*
 * Hosts the alerts navigation graph for one device. The device travels as JSON in the "objectData"
 * extra, is decoded lazily with Gson, and is placed in AlertsViewModel's selectedDeviceEvent.
 * Callers should build the launch intent with getIntent so that the extra key and format match
 * what the device property reads.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.alerts

import android.app.Activity
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController

import com.google.gson.Gson

import com.smartgpsclient.ctracspv39.R

class AlertsActivity : BaseActivity() {

    /**
     * A missing extra becomes "", and Gson returns null for empty input, so device can be null.
     */
    val device by lazy {
        Gson().fromJson(intent.getStringExtra("objectData") ?: "", Device::class.java)
    }
    private val alertsViewModel : AlertsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // No top-level destinations are given, so the Up button shows even on the graph's start
        // destination.
        val appBarConfiguration  = AppBarConfiguration.Builder()
            .build()

        // Throws if the layout has no fragment with id alertsNav.
        val alertsNav = supportFragmentManager.findFragmentById(R.id.alertsNav)!!
        setupActionBarWithNavController(alertsNav.findNavController(), appBarConfiguration)
        // This runs after navigation setup. With a null device the event is left unset.
        device?.let{  alertsViewModel.selectedDeviceEvent.value = it }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.alertsNav)
        // At the start destination navigateUp returns false, so Up falls back to the activity's
        // default handling.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }


    companion object {
        fun getIntent(activity: Activity, device: Device?): Intent {
            // A null device serializes to "null", which the device property decodes back to null.
            val deviceString: String = Gson().toJson(device)
            return Intent(activity, AlertsActivity::class.java)
                .putExtra("objectData", deviceString)

        }
    }


}
