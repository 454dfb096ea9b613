/*
 * Needs a device in its intent, put there by getInstance; without one it shows a toast and
 * finishes. With one, the device goes into selectedDeviceEvent before fetchDeviceCommands runs.
 * The fetched command list reaches the adapter through fetchGprsCommandsEvent, and the outcome of
 * a held button comes back through fireGprsCommandEvent as a toast. Both results go through
 * handleSimpleResult.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.content.Context
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.Constant
import android.os.Bundle

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.activity_gprs_commands_v2.*

/**
 * Lists the GPRS commands of one device as press-and-hold buttons; a command is sent once its
 * button has been held for GprsCommandsAdapter.TOTAL_TIME.
 */
class GprsCommandsActivityV2 : BaseActivity() {

    private val viewModel: GprsCommandsViewModelV2 by viewModels()

    // Created with the activity. The lambda reaches viewModel only when a command fires, by which
    // time onCreate has run.
    private val adapter = GprsCommandsAdapter { command -> viewModel.fireCommand(command) }

    companion object {
        fun getInstance(context: Context, device: Device): Intent {
            val intent = Intent(context, GprsCommandsActivityV2::class.java)
            Constant.putDevice(intent, device)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gprs_commands_v2)

        rvCommands.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCommands.adapter = adapter

        fabExit.setOnClickListener { finish() }

        setObservers()

        if (intent.hasExtra(Constant.OBJECT_DATA)) {
            val device = Constant.getDevice(intent)
            tvDeviceName.text = device.name
            viewModel.selectedDeviceEvent.value = device
            viewModel.fetchDeviceCommands()
        } else {
            makeToast(getString(R.string.please_select_object))
            finish()
        }
    }

    private fun setObservers() {
        viewModel.fetchGprsCommandsEvent.observe(this, Observer { result ->
            handleSimpleResult(result) { commands -> adapter.addAll(ArrayList(commands)) }
        })

        viewModel.fireGprsCommandEvent.observe(this, Observer { result ->
            handleSimpleResult(result) { makeToast(getString(R.string.gprsCommandSent)) }
        })
    }
}
