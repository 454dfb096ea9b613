/*
 * Builds viewModel.addTaskItem piece by piece. The selectors write device and priority ids, the
 * date-time pickers write formatted times, and PlacePickerActivity results write each address with
 * its coordinates. Title, comment and invoice number are copied only when save is pressed. Device
 * and priority lists are requested at start and read from their LiveData when a selector opens.
 * Errors appear as toasts; a saved task sets RESULT_OK and closes the screen.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerData
import android.os.Bundle

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.aldevio.android.Tasks.addTask.AddTaskViewModel
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_task.*

import org.jetbrains.anko.selector

/**
 * Form for a new task: device, priority, title, comment, invoice number, and pickup and delivery
 * places (from PlacePickerActivity) and time windows. Returns RESULT_OK once the server saved it.
 */
class AddTaskActivity : BaseActivity() {

    private val viewModel: AddTaskViewModel by viewModels()

    /**
     * Year-month-day and 24-hour hour:minute; seconds are dropped.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    companion object {
        // These codes tell onActivityResult which of the two addresses to fill.
        const val RQ_PICKUP_ADDRESS = 1
        const val RQ_DELIVERY_ADDRESS = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_task)

        setListeners()
        setObservers()
        viewModel.getDevicesList()
        viewModel.getTaskPriorities()
    }

    private fun setListeners() {
        fabExit.setOnClickListener { finish() }

        tvTaskDevice.setOnClickListener {
            // This is a snapshot of the list, so i always indexes the same list the titles came
            // from. If the devices have not loaded yet, the selector is empty and nothing is set.
            val devices = viewModel.observeDevicesList().value ?: listOf()
            selector(getString(R.string.devices), devices.map { it.name ?: "-" }) { _, i ->
                viewModel.addTaskItem.device_id = devices[i].id.toString()
                tvTaskDevice.text = devices[i].name
            }
        }

        tvTaskPriority.setOnClickListener {
            // Priorities not yet loaded give an empty selector; the stored value is the priority's
            // id, not its title.
            val priorities = viewModel.observeTaskPriorities().value ?: listOf()
            selector("Priority", priorities.map { it.title }) { _, i ->
                viewModel.addTaskItem.priority = priorities[i].id.toString()
                tvTaskPriority.text = priorities[i].title
            }
        }

        tvPickupAddress.setOnClickListener {
            // Both addresses use the same picker; only the request code differs.
            startActivityForResult(Intent(this, PlacePickerActivity::class.java), RQ_PICKUP_ADDRESS)
        }
        tvDeliveryAddress.setOnClickListener {
            startActivityForResult(Intent(this, PlacePickerActivity::class.java), RQ_DELIVERY_ADDRESS)
        }

        tvPickupTimeFrom.setOnClickListener {
            // The stored value is the same string shown in the view.
            pickDateTime { viewModel.addTaskItem.pickup_time_from = it; tvPickupTimeFrom.text = it }
        }
        tvPickupTimeTo.setOnClickListener {
            pickDateTime { viewModel.addTaskItem.pickup_time_to = it; tvPickupTimeTo.text = it }
        }
        tvDeliveryTimeFrom.setOnClickListener {
            pickDateTime { viewModel.addTaskItem.delivery_time_from = it; tvDeliveryTimeFrom.text = it }
        }
        tvDeliveryTimeTo.setOnClickListener {
            pickDateTime { viewModel.addTaskItem.delivery_time_to = it; tvDeliveryTimeTo.text = it }
        }

        fabSave.setOnClickListener {
            // Only these three fields are copied from the inputs; everything else was set by the
            // pickers and selectors.
            with(viewModel.addTaskItem) {
                title = etTaskTitle.text.toString()
                comment = etTaskComment.text.toString()
                invoice_number = etTaskInvoiceNumber.text.toString()
            }
            // The outcome arrives through observeSaveObject on success or observeErrorMessage on
            // failure.
            viewModel.saveTask()
        }
    }

    private fun setObservers() {
        viewModel.observeErrorMessage().observe(this, Observer { message ->
            makeToast(message ?: getString(R.string.something_wrong))
        })

        // Any emission counts as success; its value is not read.
        viewModel.observeSaveObject().observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    private fun pickDateTime(onPicked: (String) -> Unit) {
        // Both pickers open at the current date and time. Seconds left in the calendar do not
        // reach the result, because the format drops them.
        val calendar = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                calendar.set(year, month, day, hour, minute)
                onPicked(dateFormat.format(calendar.time))
            }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the address and its coordinates as they were.
        if (resultCode != Activity.RESULT_OK) return
        // Null data gives a null string, which Gson turns into null, so the method returns.
        val place = Gson().fromJson(data?.getStringExtra(PlacePickerActivity.ADDRESS_INFO), PlacePickerData::class.java)
            ?: return

        // Any other request code falls through and changes nothing.
        when (requestCode) {
            RQ_PICKUP_ADDRESS -> {
                viewModel.addTaskItem.pickup_address = place.address
                // Without latLng the coordinates are stored as empty strings while the address is
                // still set.
                viewModel.addTaskItem.pickup_address_lat = place.latLng?.latitude?.toString() ?: ""
                viewModel.addTaskItem.pickup_address_lng = place.latLng?.longitude?.toString() ?: ""
                tvPickupAddress.text = place.address
            }
            RQ_DELIVERY_ADDRESS -> {
                viewModel.addTaskItem.delivery_address = place.address
                // Same handling as the pickup branch, written to the delivery fields.
                viewModel.addTaskItem.delivery_address_lat = place.latLng?.latitude?.toString() ?: ""
                viewModel.addTaskItem.delivery_address_lng = place.latLng?.longitude?.toString() ?: ""
                tvDeliveryAddress.text = place.address
            }
        }
    }
}
