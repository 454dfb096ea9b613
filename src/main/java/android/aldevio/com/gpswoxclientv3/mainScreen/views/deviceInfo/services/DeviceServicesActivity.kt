/*
 * Shows a device's services in a vertical list, with a loader and an empty-state label, and lets
 * the user open, add or delete services. onCreate sets up the buttons, the RecyclerView adapter
 * and the LiveData observers, and onResume then asks ServicesViewModel to fetch. The view model
 * reports back only through its observed list and error streams, which swap the visible views.
 * Opening or adding a service starts ServiceAddEditActivity, with the service passed as a Gson
 * JSON string.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServiceAddEditActivity
import android.aldevio.com.gpswoxclientv3.utils.adapters.ServiceEditAdapter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.activity_device_services.*
import org.jetbrains.anko.startActivity

class DeviceServicesActivity : AppCompatActivity() {

    lateinit var adapter: ServiceEditAdapter

    /**
     * Lazy so that ViewModelProviders is not called before onCreate, and scoped to this activity
     * so the same instance survives configuration changes.
     */
    val viewModel: ServicesViewModel by lazy {
        ViewModelProviders.of(this).get(ServicesViewModel::class.java)
    }

    /**
     * Intent extra keys under which ServiceAddEditActivity receives the device id and the
     * serialized service.
     */
    companion object {
        const val DEVICE_ID = "device_id_key"
        const val SERVICE_DATA = "service_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_services)

        prepareControls()
        prepareRv()
        setObserver()
    }

    /**
     * Fetching here, rather than in onCreate, reloads the list each time the screen comes back
     * from ServiceAddEditActivity. With no extras at all, the screen closes.
     */
    override fun onResume() {
        super.onResume()

        val extras = intent.extras

        if(extras != null) {
            viewModel.fetchServices(extras.getInt("device_id_"))
        } else {
            finish()
        }

    }

    private fun prepareControls() {
        fabAdd.setOnClickListener {
            // Passes only the device id and no SERVICE_DATA, unlike the row tap below.
            startActivity<ServiceAddEditActivity>(Pair(DEVICE_ID, viewModel.deviceId))
        }

        fabExit.setOnClickListener {
            finish()
        }
    }

    private fun prepareRv() {
        pbLoader.setVisible()

        // Must be assigned before the list observer calls submitList, or the lateinit field
        // throws. The first lambda handles row taps and the second handles delete.
        adapter = ServiceEditAdapter({ selectedService -> //click

            val serviceJson = Gson().toJson(selectedService)
            startActivity<ServiceAddEditActivity>(Pair(SERVICE_DATA, serviceJson),
                Pair(DEVICE_ID, selectedService.deviceId))

        },{ selectedService -> //delete
            viewModel.deleteService(selectedService)
        })

        rvServices.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvServices.adapter = adapter
    }

    private fun setObserver() {

        viewModel.observeErrorMessage().observe(this, Observer { error ->
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        })

        viewModel.observeServicesList().observe(this, Observer { servicesList ->
            pbLoader.setGone()

            // An empty list hides the RecyclerView and shows tvNoData, so the adapter keeps its
            // previous items but they are not displayed.
            if(servicesList.isNotEmpty()) {
                rvServices.setVisible()
                tvNoData.setGone()

                adapter.submitList(servicesList)

            } else {
                tvNoData.setVisible()
                rvServices.setGone()
            }
        })

    }

}

/**
 * Extension helpers for the whole package, which flip a view between VISIBLE and GONE.
 */
fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}
