/*
 * Lets the user pick a device and a from/to date-time window, then opens the history screen with
 * those choices. Devices are read from the local database on a background thread and fed into a
 * searchable dialog. Choosing one stores its id in finalSearchObject and shows the search button.
 * Both dates start preset to today, from 00:00 to 23:59, and can be changed through a date dialog
 * followed by a time dialog. setDate writes split date and time strings into the same shared
 * object and updates the matching label. The search button sends that object as a serializable
 * extra, but only once a device id above zero is set.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.history.SearchModel
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.smartgpsclient.ctracspv39.R

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HistorySelectActivity : BaseActivity() {

    val appDatabase by lazy { AppDatabase.getDatabase(this@HistorySelectActivity) }
    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Shared search state. setSelectedDevice and setDate fill it in piece by piece, and
     * setNavigation sends the whole object to HistoryActivity.
     */
    val finalSearchObject = DeviceHistoryData()

    companion object {
        // Intent extra key under which finalSearchObject is passed to HistoryActivity.
        var DEVICE_DATA = "deviceData"
        var DEVICE_NAME = "deviceName"
        // Selectors for setDate and showDateTimePicker. Any other value makes setDate change
        // nothing.
        const val TO_DATE = 1
        const val FROM_DATE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_select)

        prepareDevicesSelect()
        setNavigation()
        presetDate()
    }

    private fun prepareDevicesSelect() {
        // The database read runs off the UI thread, and the view work is handed back through
        // uiThread.
        doAsync {
            val deviceList = appDatabase.devicesDao().getAllIndividualDevices()

            uiThread {
                prepareDeviceSelector(deviceList)
            }
        }
    }

    fun prepareDeviceSelector(list: List<Device>) {
        val devicesModeled = ArrayList<SearchModel>()
        for (device in list) {
            devicesModeled.add(SearchModel(device))
        }

        // The click listener is attached only after the device list has loaded. The dialog
        // searches the list built at that moment.
        findViewById<CardView>(R.id.cvBtnSelectDevice).setOnClickListener {
            SimpleSearchDialogCompat(
                this,
                getString(R.string.devices), getString(R.string.device_name),
                null, devicesModeled,
                SearchResultListener<SearchModel> { baseSearchDialogCompat, item, position ->
                    setSelectedDevice(item.device)
                    baseSearchDialogCompat.dismiss()
                }).show()
        }
    }

    fun setSelectedDevice(device: Device) {
        findViewById<FloatingActionButton>(R.id.fabSearch).show()
        // The default of 0 stands for no device, because the search button accepts only ids above
        // zero.
        finalSearchObject.device_id = device.id
        with(findViewById<TextView>(R.id.tvSelectedDeviceName)) {
            text = device.name
        }
    }

    private fun presetDate() {
        // The calendar starts at the current moment. With the clock at 14:35, the from label shows
        // today 00:00 and the to label shows today 23:59. Seconds are not reset, but none of the
        // formats print them.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        setDate(FROM_DATE, calendar)
        // Reusing the same calendar works because setDate formats it right away and keeps only
        // strings.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        setDate(TO_DATE, calendar)
        setDatePickListeners()
    }

    private fun setDatePickListeners() {
        findViewById<CardView>(R.id.cvBtnSelectDateFrom).setOnClickListener {
            showDateTimePicker(FROM_DATE)
        }
        findViewById<CardView>(R.id.cvBtnSelectDateTo).setOnClickListener {
            showDateTimePicker(TO_DATE)
        }
    }

    fun showDateTimePicker(selectedDate: Int) {
        // The calendar holds the current time. It seeds the dialogs' initial values and the
        // maxDate limit, and the time listener later overwrites its fields.
        val calendar = Calendar.getInstance(Locale.getDefault())
        val date =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = monthOfYear
                    calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute

                    setDate(selectedDate, calendar)
                }
                TimePickerDialog(
                    this@HistorySelectActivity,
                    timeSetListener,
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE],
                    true
                ).show()
            }
        val datePickerDialog =
            DatePickerDialog(
                this@HistorySelectActivity, date, calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
        // Only dates from the last 30 days up to now can be picked
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis
        val prevCalendar = Calendar.getInstance()
        prevCalendar.add(Calendar.DAY_OF_YEAR, -30)
        datePickerDialog.datePicker.minDate = prevCalendar.timeInMillis
        datePickerDialog.show()
    }

    fun setDate(selectedDate: Int, calendar: Calendar) {
        // Example: for 09:05 on some day, the date string holds only the day in yyyy-MM-dd form
        // and the time string is "09:05". The label shows both, joined by a space.
        val date = dateFormatDate.format(calendar.time)
        val time = dateFormatTime.format(calendar.time)

        if (selectedDate == TO_DATE) {
            finalSearchObject.to_date = date
            finalSearchObject.to_time = time
            findViewById<TextView>(R.id.tvSelectedDateToValue).text =
                dateFormatFull.format(calendar.time)
        } else if (selectedDate == FROM_DATE) {
            finalSearchObject.from_date = date
            finalSearchObject.from_time = time
            findViewById<TextView>(R.id.tvSelectedDateFromValue).text =
                dateFormatFull.format(calendar.time)
        }
    }

    private fun setNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabSearch).setOnClickListener {
            // The device id is the only check made here. The date window is sent as it stands.
            if (finalSearchObject.device_id > 0) {
                startActivity(
                    Intent(
                        this,
                        HistoryActivity::class.java
                    ).putExtra(DEVICE_DATA, finalSearchObject)
                )
            } else {
                Toast.makeText(this, "Device not selected!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Strings use the yyyy-MM-dd and HH:mm formats written by setDate. Being Serializable lets the
     * whole object travel as a single Intent extra.
     */
    class DeviceHistoryData : Serializable {
        var device_id: Int = 0
        var from_date: String = ""
        var from_time: String = ""
        var to_date: String = ""
        var to_time: String = ""
    }
}
