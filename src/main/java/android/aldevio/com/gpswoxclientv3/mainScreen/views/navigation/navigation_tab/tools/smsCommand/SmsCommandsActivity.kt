/*
 * Lets the user pick devices and a message template, edit the text and send it as an SMS command
 * through SmsCommandsViewModel. onCreate asks the view model to load data, wires the buttons, then
 * observes its LiveData streams. Loaded devices and templates each rebuild their pickers. The
 * chosen devices are stored in the view model, and a true success status closes the screen.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import android.aldevio.com.gpswoxclientv3.models.commands.smsCommands.Data
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.activity_sms_commands.*
import org.jetbrains.anko.selector

class SmsCommandsActivity : AppCompatActivity() {

    /**
     * Lazy, so the activity-scoped view model is first created by getData inside onCreate.
     */
    val viewModel by lazy { ViewModelProviders.of(this)[SmsCommandsViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_commands)
        // Loading before observing still works because LiveData hands the latest value to each
        // observer once it becomes active.
        getData()
        setNavigation()
        setObservers()
    }

    private fun setObservers() {
        viewModel.observeErrorMessage().observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        viewModel.observeSuccessStatus().observe(this, Observer { status ->
            if (status) {
                finish()
            } else {
                // A false status is reported as a generic error message through the view model.
                viewModel.setGlobalError(getString(R.string.something_wrong))
            }
        })
        // Each new device list builds a fresh dialog and replaces the button's listener, which
        // clears earlier ticks.
        viewModel.observeDevicesList().observe(this, Observer { list ->
            list?.let { setDeviceSelector(it) }
        })
        viewModel.observeAllTemplates().observe(this, Observer { templates ->
            templates?.let {
                // Prefills from the first template; an empty list leaves the fields unchanged.
                it.firstOrNull()?.let { first ->
                    tvButtonTemplate.text = first.title
                    etSmsMessage.setText(first.message)
                }
                setTemplatesSelector(it)
            }
        })
    }

    fun setTemplatesSelector(list: List<Data>) {
        val messages = list.map { it.title }
        cvButtonSelectTemplate.setOnClickListener {
            // The picked index points back into list because messages was mapped in the same
            // order.
            selector("Templates", messages) { _, i ->
                val data = list[i]
                tvButtonTemplate.text = data.title
                etSmsMessage.setText(data.message)
            }
        }
    }

    fun setDeviceSelector(list: List<Device>) {
        // A device with a null name throws here.
        val devicesNames = list.map { it.name!! }.toTypedArray()
        // The dialog writes into this array as boxes toggle, and it is reused on each showing of
        // the one dialog.
        val checkedList = BooleanArray(devicesNames.size) { false }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.selectDevices))
        builder.setMultiChoiceItems(devicesNames, checkedList) {
            _, indexSelected, isChecked ->
            checkedList[indexSelected] = isChecked
        }
        builder.setPositiveButton("OK") { _, _ ->
            // Devices are matched by position, so two devices that share a name stay apart.
            val selectedDevices = list.filterIndexed { index, _ -> checkedList[index] }
            viewModel.setSelectedDevices(selectedDevices)
            // For example, ticking three devices shows "3".
            tvSelectedDevicesNumber.text = selectedDevices.size.toString()
        }
        builder.setNegativeButton(getString(R.string.cancel), null)
        val mDialog = builder.create()
        cvButtonSelectDevices.setOnClickListener {
            mDialog.show()
        }
    }

    private fun getData() {
        viewModel.getData()
    }

    private fun setNavigation() {
        fabBack.setOnClickListener {
            finish()
        }
        fabSend.setOnClickListener {
            // Sends the field's current text, so edits to a template are included.
            viewModel.sendSmsCommand(etSmsMessage.text.toString())
        }
    }
}
