/*
 * Shows the message selected in the activity-scoped HistoryDetailsViewModel and redraws whenever
 * the selection changes while the dialog is open. Missing values show as "-", or 0 for speed, and
 * sensors are listed one "name: value" per line. Closing the dialog by any route resets
 * logClicked.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log

import android.content.DialogInterface
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.aldevio.com.gpswoxclientv3.models.history.historyMessages.Data
import android.aldevio.com.gpswoxclientv3.utils.adapters.DataLogAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.dialog_fragment_log.*

/**
 * Details of the history message tapped in LogFragment. Closing it lets LogFragment open the next
 * one.
 */
class LogDialogFragment : DialogFragment() {

    // Scoped to the activity, so the dialog sees the selection LogFragment made.
    val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(HistoryDetailsViewModel::class.java)
    }

    companion object {
        fun newInstance(): LogDialogFragment {
            return LogDialogFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_log, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btnCloseLog.setOnClickListener { dismiss() }

        sharedViewModel.observeSelectedLog().observe(viewLifecycleOwner, Observer { log ->
            log?.let { showLog(it) }
        })
    }

    private fun showLog(log: Data) {
        // The device time is preferred; the general time is used only when the device time is
        // null.
        tvLogTime.text = getString(R.string.time) + " " + (log.deviceTime ?: log.time ?: "-")
        tvLogSpeed.text = getString(R.string.speed) + " " + (log.speed ?: 0) + " " + DataLogAdapter.speedUnit
        tvLogPosition.text = "${log.latitude ?: "-"}, ${log.longitude ?: "-"}"
        tvLogAltitude.text = "Altitude: ${log.altitude ?: "-"}"
        tvLogCourse.text = "Course: ${log.course ?: "-"}"
        // A null or empty sensor map leaves this text empty.
        tvLogSensors.text = (log.sensorsValue ?: mapOf()).entries.joinToString("\n") { "${it.key}: ${it.value}" }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reset on every kind of close, whether from the button, back or tapping outside.
        sharedViewModel.logClicked = false
    }
}
