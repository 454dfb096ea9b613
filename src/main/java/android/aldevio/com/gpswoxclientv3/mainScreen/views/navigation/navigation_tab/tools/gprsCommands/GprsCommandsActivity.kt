/*
 * Screen that sends a GPRS command to one device. If the launch intent carries a non-zero
 * DEVICE_ID, the device picker is hidden and that device's commands load at once. Otherwise
 * general data loads and the user picks a device through ObjectListActivity. The view model's
 * LiveData drives the screen: the device commands fill a command selector, and the chosen
 * command's attributes become input views built at runtime. Each input keeps its current value as
 * a ParameterToSend in its view tag. Sending collects those tags into a map for the view model,
 * which already holds the chosen command type.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.DevicesGpr
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.aldevio.com.gpswoxclientv3.utils.Constant
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.activity_gprs_commands.*
import org.jetbrains.anko.selector

class GprsCommandsActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val DEVICE_ID = "device_id_incoming"
        /**
         * Request code used when starting ObjectListActivity to pick a device.
         */
        private val RQ_PICK_DEVICE = 1000
    }

    /**
     * ViewModelProviders keeps this instance across configuration changes of the activity. Being
     * lazy, it is created on first use inside onCreate.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(GprsCommandsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gprs_commands)
        // A missing extras bundle and a missing key both give 0, and 0 means no device was
        // preselected.
        val incomingDevice = intent?.extras?.getInt(DEVICE_ID) ?: 0
        if (incomingDevice != 0) {
            llDeviceSelectContainer.visibility = View.GONE
            viewModel.getSelectedDeviceCommands(incomingDevice.toString())
        } else {
            getData()
        }
        setNavigation()
        // Observers are registered after the first requests start. LiveData still hands them the
        // latest value once the activity is active.
        setObservers()
    }

    private fun setObservers() {
        viewModel.observeErrorMessage().observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })

        viewModel.observeSuccessStatus().observe(this, Observer { success ->
            if (success) Toast.makeText(this, R.string.gprsCommandSent, Toast.LENGTH_SHORT).show()
        })

        viewModel.observerCommandsData().observe(this, Observer {
            setDeviceSelector(it.devicesGprs)
        })

        viewModel.observeDeviceCommands().observe(this, Observer {
            setCommandsSelector(it)
        })
    }

    /**
     * The click listener is replaced each time a command list arrives, so the dialog always lists
     * the newest commands. The selector row only becomes visible once commands have loaded.
     */
    fun setCommandsSelector(commands: List<DeviceCommandsResponse>) {
        val titles = commands.map { it.title }
        cvButtonSelectCommand.setOnClickListener {
            selector("Select Command", titles) { dialog, i ->
                val selectedCommand = commands[i]
                tvCommands.text = selectedCommand.title
                prepareViewBySelectedCommand(selectedCommand)
                // The view model stores the chosen type for the later sendCommand call.
                viewModel.setSelectedCommandType(commands[i].type)
            }
        }
        llCommandsSelectorContainer.visibility = View.VISIBLE
    }

    fun prepareViewBySelectedCommand(deviceCommandsResponse: DeviceCommandsResponse) {
        // Inputs from the previously chosen command are discarded, because sendCommand reads every
        // child of this container.
        llDynamicLayoutContainer.removeAllViews()
        // A command with null or no attributes leaves the container empty, so sending it passes an
        // empty map.
        if (deviceCommandsResponse.attributes.isNullOrEmpty()) {
            return
        }
        for (attribute in deviceCommandsResponse.attributes) {
            // Attribute types other than select, string and text produce no view and are never
            // sent.
            when (attribute.type) {
                "select" -> {
                    val view = layoutInflater.inflate(R.layout.dynamic_selector, null)
                    llDynamicLayoutContainer.addView(view)
                    view.findViewById<TextView>(R.id.tvSelectorText).text = attribute.title
                    view.findViewById<CardView>(R.id.cvSelectorButton)
                        .setOnClickListener {
                            val titles = attribute.options.map { it.title }
                            selector("Select " + attribute.title, titles) { dialogInterface, i ->
                                view.findViewById<TextView>(R.id.tvSelectorText).text = titles[i]
                                // The tag is written only after a pick, so a selector the user
                                // never opens contributes nothing to the send map.
                                view.setTag(
                                    R.id.VIEW_TAG,
                                    ParameterToSend(attribute.name, attribute.options[i].id)
                                )
                            }
                        }
                }
                "string" -> {
                    val view = layoutInflater.inflate(R.layout.dynamic_input_single_line, null)
                    llDynamicLayoutContainer.addView(view)
                    view.findViewById<TextInputLayout>(R.id.tilSingleLine).hint = attribute.title
                    // The parameter is tagged only from the onTextChange callback, not by this
                    // setText call itself.
                    view.findViewById<TextInputEditText>(R.id.tilEtSingleLine).setText(attribute.default)
                    view.findViewById<TextInputEditText>(R.id.tilEtSingleLine).onTextChange {
                        view.setTag(R.id.VIEW_TAG, ParameterToSend(attribute.name, it))
                    }
                }
                "text" -> {
                    val view = layoutInflater.inflate(R.layout.dynamic_text, null)
                    llDynamicLayoutContainer.addView(view)
                    view.findViewById<TextInputLayout>(R.id.tilContainer).hint = attribute.title
                    view.findViewById<TextInputEditText>(R.id.etInput).setText(attribute.default)
                    view.findViewById<TextView>(R.id.tvHint).text = attribute.description

                    view.findViewById<TextInputEditText>(R.id.etInput)
                        .onTextChange {
                            view.setTag(R.id.VIEW_TAG, ParameterToSend(attribute.name, it))
                        }
                }
            }
        }
    }

    fun setDeviceSelector(devices: List<DevicesGpr>) {
        // Before a device is picked, this label shows the number of available devices.
        // onActivityResult later replaces it with the chosen device's name.
        tvDevicesCount.text = devices.size.toString()
        cvButtonSelectDevices.setOnClickListener {
            startActivityForResult(
                ObjectListActivity.getInstanceForResult(applicationContext),
                RQ_PICK_DEVICE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither requestCode nor resultCode is examined. Any result whose data yields a device
        // updates the label and reloads commands.
        val device = Constant.getDevice(data)
        if (device != null) {
            tvDevicesCount.text = device.name
            viewModel.getSelectedDeviceCommands("" + device.id)
        }

    }

    private fun getData() {
        viewModel.getData()
    }

    private fun setNavigation() {
        // This button only closes the screen.
        findViewById<FloatingActionButton>(R.id.fabAddGroup).setOnClickListener { finish() }
        findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener { sendCommand() }
    }

    /**
     * Children without a tag are skipped. If two inputs share a parameter name, the later child
     * overwrites the earlier one. For example, with tags a=1 then a=2, the map sent holds a=2.
     */
    fun sendCommand() {
        val allDynamicInputs = mutableMapOf<String, Any>()
        for (i in 0 until llDynamicLayoutContainer.childCount) {
            llDynamicLayoutContainer.getChildAt(i)
                .getTag(R.id.VIEW_TAG)?.let {
                    it as ParameterToSend
                    allDynamicInputs.put(it.parameter, it.value)
                }
        }
        viewModel.sendCommand(allDynamicInputs)
    }
}
