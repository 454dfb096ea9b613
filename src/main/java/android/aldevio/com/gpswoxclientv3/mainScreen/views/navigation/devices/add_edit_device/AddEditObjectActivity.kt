/*
 * Hosts the add/edit device screen: a bottom navigation bound to the nav host, a save button and
 * an exit button, all sharing one activity-scoped AddEditSharedViewModel. When the launch intent
 * carries device JSON under edit_device_extra, the device is parsed and handed to the view model,
 * which fills the draft for editing. The save button stays hidden until the view model reports
 * both name and IMEI as filled. A true call status closes the activity, and error messages appear
 * as toasts.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.activity_add_edit_object.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AddEditObjectActivity : BaseActivity() {
    private val navController: NavController by lazy { Navigation.findNavController(this, R.id.mainNavigationFragmentHost) }
    /**
     * ViewModelProviders.of(this) scopes the instance to this activity, so it survives
     * configuration changes and is the same object on every access.
     */
    val sharedViewModel: AddEditSharedViewModel by lazy { ViewModelProviders.of(this).get(AddEditSharedViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_object)

        // Hidden from the start; it becomes visible only through the saveButtonStatus observer.
        fabSaveDevice.hide()

        // The edit check runs before observers are set; the device is parsed on a background
        // thread, so it may arrive after this screen is already showing.
        checkIfNeedEdit()
        initNavigation()
        setObservers()
        setListeners()
    }

    private fun setListeners() {
        fabSaveDevice.setOnClickListener {
            val deviceData = sharedViewModel.getDeviceInfo()
            val deviceId = sharedViewModel.getDeviceId()
            // An id of 0 is treated as a new device and triggers creation; any other id updates
            // that device with the current draft.
            if (deviceId != 0){
                sharedViewModel.updateDevice(deviceId, deviceData)
            } else {
                sharedViewModel.createDevice(deviceData)
            }
        }
    }

    private fun setObservers() {
        sharedViewModel.observeSaveButtonStatus().observe(this, Observer { show ->
            if (show) {
                fabSaveDevice.show()
            } else {
                fabSaveDevice.hide()
            }
        })

        sharedViewModel.observeCallStatus().observe(this, Observer { status ->
            if (status) {
                // Only true closes the screen; a false status keeps it open.
                finish()
            }
        })

        sharedViewModel.observeErrorMessage().observe(this, Observer { message ->
            message?.let {
                // An empty message falls back to the generic something_wrong text, while null
                // shows no toast at all.
                if (message != ""){
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initNavigation() {
        bottomNavigation.setupWithNavController(navController)

        fabExit.setOnClickListener {
            finish()
        }
    }

    private fun checkIfNeedEdit() {
        if (intent.extras != null) {
            val deviceData = this.intent.getStringExtra("edit_device_extra")
            // A missing or empty extra means create mode, and setEditingDevice is never called.
            if (deviceData != null && deviceData != "") {

                doAsync {
                    // Parsing happens off the main thread; the view model is handed the result
                    // on the main thread.
                    val device = Gson().fromJson(deviceData, Device::class.java)
                    if (device != null) {
                        uiThread { sharedViewModel.setEditingDevice(device) }
                    }
                }
            }
        }
    }
}
