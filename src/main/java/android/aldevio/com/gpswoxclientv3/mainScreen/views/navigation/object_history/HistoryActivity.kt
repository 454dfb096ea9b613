/*
 * Opens the object-history flow for one device. onCreate builds a period from the intent and
 * finishes with a toast when it cannot. Otherwise it asks the activity-scoped HistoryViewModel to
 * load that period once, and only on a fresh start. The activity observes the view model's history
 * state to drive the loading indicator and failure toasts, while its screens in historyNavHost
 * work from the same view model. The companion builds the intents that carry a device and a mode.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history

import android.content.Context
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.utils.Constant
import android.os.Bundle

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.findNavController

import com.smartgpsclient.ctracspv39.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Hosts the object-history screens (trip list, trip sheet, history map). It is started with a
 * device (menu, device sheet), a device id (device list) or a ready period (HistorySelectActivity);
 * without a period it shows today from 00:00 until now.
 */
class HistoryActivity : BaseActivity() {

    /**
     * Scoped to the activity by viewModels(), so it outlives rotation and keeps the loaded
     * history; that is why loading runs only when savedInstanceState is null.
     */
    private val mSharedViewModel: HistoryViewModel by viewModels()

    /**
     * Date and time are formatted separately to fill the split from/to date and time fields of
     * DeviceHistoryData.
     */
    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        val historyData = readHistoryData()
        if (historyData == null) {
            makeToast("data null")
            finish()
            return
        }

        mSharedViewModel.mHistoryData.observe(this, Observer { observeHistory(it) })

        // Only on the first creation: after a configuration change the view model already holds
        // the result and the nav host restores its own back stack, so repeating these steps would
        // send the request again and push a second map.
        if (savedInstanceState == null) {
            mSharedViewModel.loadHistory(historyData)
            // The dashboard opens on the map; its back button returns to the trip list.
            if (intent.getStringExtra(HISTORY_MODE) == MODE_DASHBOARD) {
                findNavController(R.id.historyNavHost).navigate(R.id.objectHistoryMap)
            }
        }
    }

    /**
     * Tries three sources in turn: a ready DeviceHistoryData, then a Device under OBJECT_DATA,
     * then a bare OBJECT_ID. A device id of 0, from a missing extra or device, yields null and
     * makes onCreate finish.
     */
    private fun readHistoryData(): HistorySelectActivity.DeviceHistoryData? {
        val selected = intent.getSerializableExtra(HistorySelectActivity.DEVICE_DATA)
        if (selected is HistorySelectActivity.DeviceHistoryData) return selected

        val deviceId = if (intent.hasExtra(Constant.OBJECT_DATA))
            Constant.getDevice(intent)?.id ?: 0
        else
            intent.getIntExtra(ObjectListActivity.OBJECT_ID, 0)
        if (deviceId == 0) return null

        // Only hour and minute are reset because the period is sent as HH:mm; started at 14:37,
        // the period runs from 00:00 to 14:37 of the same day.
        val from = Calendar.getInstance()
        from.set(Calendar.HOUR_OF_DAY, 0)
        from.set(Calendar.MINUTE, 0)
        val to = Calendar.getInstance()

        val data = HistorySelectActivity.DeviceHistoryData()
        data.device_id = deviceId
        data.from_date = dateFormatDate.format(from.time)
        data.from_time = dateFormatTime.format(from.time)
        data.to_date = dateFormatDate.format(to.time)
        data.to_time = dateFormatTime.format(to.time)
        return data
    }

    /**
     * hideLoading runs first so every state clears an earlier indicator; Loading then shows it
     * again, while Success and Failure leave it hidden.
     */
    private fun observeHistory(result: Result<HistoryResponse>) {
        hideLoading()
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> {}
            is Result.Failure -> {
                // The map screen shows failures itself.
                if (findNavController(R.id.historyNavHost).currentDestination?.id != R.id.objectHistoryMap)
                    makeToast(result.message.message ?: "")
            }
        }
    }

    companion object {
        const val HISTORY_MODE = "history_mode"
        const val MODE_HISTORY = "history"
        const val MODE_DASHBOARD = "dashboard"

        /**
         * Both builders differ only in the HISTORY_MODE extra, and onCreate jumps straight to the
         * map only for MODE_DASHBOARD.
         */
        fun getInstanceForHistory(context: Context, device: Device): Intent {
            return getInstance(context, device, MODE_HISTORY)
        }

        fun getInstanceForDashboard(context: Context, device: Device): Intent {
            return getInstance(context, device, MODE_DASHBOARD)
        }

        private fun getInstance(context: Context, device: Device, mode: String): Intent {
            val intent = Intent(context, HistoryActivity::class.java)
            Constant.putDevice(intent, device)
            intent.putExtra(HISTORY_MODE, mode)
            return intent
        }
    }
}
