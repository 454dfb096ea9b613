/*
 * Runs the screen for adding or editing a device service. onCreate loads intent extras into
 * ServicesAddEditViewModel, decides whether to show the bottom navigation, wires the exit and save
 * buttons to the nav host, and then observes view model state. Save runs validateBeforeSend: a
 * successful save finishes the activity, and an error shows a toast. Exit and back both go through
 * destroyScreen, which may ask the view model to delete the service before closing.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.aldevio.com.gpswoxclientv3.models.login.ChecklistTemplate
import android.aldevio.com.gpswoxclientv3.models.services.Data
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.activity_service_add_edit.*

import net.alexandroid.shpref.ShPref

class ServiceAddEditActivity : AppCompatActivity() {

    private val navController: NavController by lazy { Navigation.findNavController(this, R.id.navHost) }
    val viewModel: ServicesAddEditViewModel by lazy {ViewModelProviders.of(this).get(ServicesAddEditViewModel::class.java)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_add_edit)

        // Extras are loaded before observers are attached, and this step may already call finish
        // when the intent has no extras.
        checkExtras()
        checkFlags()
        setupNavigation()
        setObservers()
    }

    private fun setObservers() {
        viewModel.observeSuccessSave().observe(this, Observer{
            finish()
        })

        viewModel.observeErrorMessage().observe(this, Observer{
            // A null error falls back to the generic message.
            val message = it ?: getText(R.string.something_wrong)
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
        })

        // The save button is shown while saveIconStatus is false and hidden while it is true.
        viewModel.saveIconStatus.observe(this, Observer {
            if (!it){
                fabSave.show()
            }
            else
                fabSave.hide()
        })
    }

    private fun checkExtras() {
        intent.extras?.let {extras ->
            extras.getString("service_data")?.let { serviceData ->
                val data = Gson().fromJson(serviceData, Data::class.java)
                data?.let {
                    viewModel.setExistingServiceData(it)
                }
            }
        }
        // The checklist is cleared on every start, after any existing service data has been
        // applied.
        viewModel.setChecklistNull()
        // The activity finishes only when extras are absent entirely; if extras exist but lack the
        // key, getInt gives 0 as the device id.
        intent.extras?.let{
            viewModel.setDeviceId(it.getInt("device_id_key"))
        }
        ?: finish()
    }

    private fun checkFlags() {
        val checklistString = ShPref.getString("key_checklist_template", "")
        // A blank stored template shows the navigation. Otherwise it is shown only when the parsed
        // template's view flag is true.
        if (checklistString.isNullOrBlank()){
            bottomNavigation.setVisible()
        } else {
            val flags = Gson().fromJson(checklistString, ChecklistTemplate::class.java)
            if (flags.view)
                bottomNavigation.setVisible()
        }
    }


    private fun setupNavigation() {
        fabExit.setOnClickListener {
            destroyScreen()
        }
        fabSave.setOnClickListener {
            viewModel.validateBeforeSend()
        }
        bottomNavigation.setupWithNavController(navController)
    }

    fun destroyScreen() {
        val data = if (viewModel.getServiceId() != 0)
            viewModel.observeExistingData().value
        else
            null
        // For example, a service id of 15 with loaded data whose id is 0 triggers the delete, and
        // the screen waits for close. A service id of 0 finishes at once.
        if (viewModel.getServiceId() != 0 && data != null && data.id == 0) {
            viewModel.deleteServiceAfterFallbackClose(viewModel.getServiceId())
        } else {
            finish()
        }
        // This observer is registered on each call, whichever branch ran.
        viewModel.close.observe(this, Observer { finish() })
    }

    override fun onBackPressed() {destroyScreen()}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
