/*
 * Shows a bottom-sheet menu of actions for one device, which arrives as JSON under the "device"
 * argument. onCreateView parses that argument into device, then sets the title and click handlers.
 * If parsing fails, it shows a toast and dismisses. The view models are fetched later in
 * onActivityCreated, which the click handlers rely on. The actions either pass the device to the
 * shared view model or start other activities, sending its id, its JSON, or a JSON history time
 * range.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels.DeviceMoreViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class DeviceMoreFragment : BottomSheetDialogFragment() {


    private lateinit var rootView: View

    private lateinit var viewModel: DeviceMoreViewModel
    lateinit var sharedViewModel: MainFragmentsSharedViewModel


    /**
     * The two patterns split one moment into a date string and a time string, because the history
     * request sends them as separate fields.
     */
    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Assigned only by validateArguments, so reading it before a successful parse throws
     * UninitializedPropertyAccessException.
     */
    lateinit var device: Device

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.device_more_fragment, container, false)

        // Validation must come first because initTitle and initButtons both read device. On
        // failure the inflated view is still returned, but the dialog has been asked to dismiss.
        if (validateArguments(arguments)) {
            initTitle(device.name)

            initButtons()
        } else {
            handleError()
        }



        return rootView
    }

    /**
     * viewModel is scoped to this fragment, while sharedViewModel is scoped to the host activity
     * so other fragments see the selection. The click handlers use sharedViewModel, and they only
     * run after this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DeviceMoreViewModel::class.java)

        sharedViewModel = ViewModelProviders.of(activity!!).get(
            MainFragmentsSharedViewModel::class.java)
    }

    private fun initButtons(){
        val showOnMap = rootView.findViewById<TextView>(R.id.tvShowOnMap)

        showOnMap.setOnClickListener{
            // The device is published before the sheet closes, and the drawer is disabled after
            // that.
            sharedViewModel.setSelectedDevice(device)
            dismiss()
            sharedViewModel.disableDrawer(true)
        }


        val todayHistory = rootView.findViewById<TextView>(R.id.tvTodayHistory)
        todayHistory.setOnClickListener{
            openHistory(TODAY_HISTORY)
        }

        val yesterdayHistory = rootView.findViewById<TextView>(R.id.tvYesterdayHistory)
        yesterdayHistory.setOnClickListener{
            openHistory(YESTERDAY_HISTORY)
        }

        val weekHistory = rootView.findViewById<TextView>(R.id.tvWeekHistory)
        weekHistory.setOnClickListener {
            openHistory(WEEK_HISTORY)
        }


        val sendCommand = rootView.findViewById<TextView>(R.id.tvSendCommand)
        sendCommand.setOnClickListener{
            // The commands screen receives only the device id, not the full device.
            requireActivity().startActivity<GprsCommandsActivity>(
                "device_id_incoming" to device.id
            )
        }

        val editDevice = rootView.findViewById<TextView>(R.id.tvEdit)
        editDevice.setOnClickListener {
            val intent = Intent(context, AddEditObjectActivity::class.java)
            // Serialization runs off the main thread, and the intent is filled and started back on
            // the UI thread. If the fragment has lost its context by then, nothing is started.
            doAsync {
                val devJson = Gson().toJson(device)
                uiThread {
                    intent.putExtra("edit_device_extra", devJson)
                    context?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Builds a range that ends now. For example, at 14:30, today gives 00:00 to 14:30, yesterday
     * gives 14:30 the previous day to 14:30, and week gives 14:30 seven days earlier. An unmatched
     * value leaves the start at now.
     */
    fun openHistory(from_time_value: String) {
        val calendar = Calendar.getInstance()

        when (from_time_value) {
            //used keyword 'set' instead of 'add' so that the day resets to 00
            TODAY_HISTORY -> {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
            }
            //subtract 7 days
            WEEK_HISTORY -> calendar.add(Calendar.DAY_OF_YEAR, -7)
            //subtract 1 day
            YESTERDAY_HISTORY -> calendar.add(Calendar.DAY_OF_YEAR, -1)
        }

        val data = HistorySelectActivity.DeviceHistoryData()

        val fromDate = calendar.time
        // A second Calendar is used so the end stays at the current moment, unaffected by the
        // shifts applied to calendar.
        val toDate = Calendar.getInstance().time

        data.device_id = device.id
        data.from_date = dateFormatDate.format(fromDate)
        data.from_time = dateFormatTime.format(fromDate)

        data.to_date = dateFormatDate.format(toDate)
        data.to_time= dateFormatTime.format(toDate)

        // The whole DeviceHistoryData object travels as one JSON string under the key "data".
        val dataJson = Gson().toJson(data)

        requireActivity().startActivity<HistoryDetailsActivity>(
            "data" to dataJson
        )
    }

    private fun handleError(){
        Toast.makeText(requireActivity(), "Error getting bundle", Toast.LENGTH_SHORT).show()
        dismiss()
    }

    /**
     * Only reached after validation succeeded. A device without a name still dismisses the sheet
     * through handleError.
     */
    private fun initTitle(deviceTitle: String?) {
        if (deviceTitle != null){
            val titleText = rootView.findViewById<TextView>(R.id.tvDeviceTitle)
            titleText.text = deviceTitle
        } else{
            handleError()
        }
    }

    /**
     * Returns true only when the bundle exists and its "device" string is non-empty, and that is
     * the only case that assigns device. A malformed JSON string makes Gson throw rather than
     * return false.
     */
    private fun validateArguments(args: Bundle?): Boolean{
        if (args == null) {
            Log.e("devBottom", "args null")
            return false
        } else if (args.getString("device") != null){
            val devJson = args.getString("device")
            if (devJson != null && devJson != "") {
                device = Gson().fromJson(devJson, Device::class.java)
                return true
            } else {
                Log.e("devBottom", "dev json was null")
                return false
            }
        } else {
            Log.e("devBottom", "args device was null")
            return false
        }
    }

    companion object {

        /**
         * devInfo must be Device JSON in the form that validateArguments parses with Gson.
         */
        fun newInstance(devInfo: String): DeviceMoreFragment {
            val fragment = DeviceMoreFragment()
            val args = Bundle()
            args.putString("device", devInfo)
            fragment.arguments = args
            return fragment
        }

        /**
         * These keys are passed by the history buttons and matched in openHistory's when.
         */
        private const val TODAY_HISTORY = "today_history"
        private const val WEEK_HISTORY = "week_history"
        private const val YESTERDAY_HISTORY = "yesterday_history"
    }



}
