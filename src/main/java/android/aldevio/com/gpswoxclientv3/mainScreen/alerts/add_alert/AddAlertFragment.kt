/*
 * Lets the user pick a tracked device and turn its alerts on or off through a set of switches, one
 * per alert kind. All state goes through the activity-scoped AlertsViewModel: the fragment
 * observes its alerts list, add and delete results and selected-device event, and writes the
 * chosen device's fields back into it. Each alerts list sets every switch's checked state and
 * stores the matching alert's id in the switch tag. Turning a switch off later deletes the alert
 * named by that tag, and turning it on creates one, either directly or after an input dialog. A
 * successful add reloads the list so the tags pick up the new ids.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.alerts.add_alert

import android.app.Activity
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.base.BaseFragment
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.base.SingleInputDialogEvent
import android.aldevio.com.gpswoxclientv3.base.checkChangeWithNoEvent
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.alerts.Alert
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

/**
 * The fragment is itself the change listener for every switch, so one onCheckedChanged routes all
 * toggles by view id.
 */
class AddAlertFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * The TYPE_ values are compared against Alert.type when matching server alerts to
         * switches, while the ignition, motion and power cut switches match on Alert.name instead.
         */
        const val TYPE_CUSTOM = "custom"
        const val TYPE_OVER_SPEED = "overspeed"
        const val TYPE_OFFLINE_DURATION = "offline_duration"
        const val TYPE_DISTANCE = "distance"
        /**
         * Passed to startActivityForResult and checked again in onActivityResult, so the two must
         * stay equal.
         */
        const val OBJECT_SELECT_REQUEST_CODE = 1
    }

    /**
     * Both dialogs are built once in onActivityCreated and only shown and dismissed afterwards;
     * they stay null before that.
     */
    private var dialogUpdate: AppCompatDialog? = null
    private var dialogDelete: AppCompatDialog? = null

    /**
     * Shared with the activity, so the selected device id and name survive leaving this fragment,
     * for example after navigating to the geofence screen and back.
     */
    private val mSharedViewModel: AlertsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_alert, container, false)
    }

    /**
     * Observers are tied to viewLifecycleOwner so they stop with the view. The initial alert load
     * runs here, and it runs again each time a device is picked.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mSharedViewModel.mAddCustomAlertResponse.observe(viewLifecycleOwner, object :
            Observer<Result<Any?>> {
            override fun onChanged(result: Result<Any?>) {
                observeAddCustomAlertResponse(result)
            }
        })

        mSharedViewModel.mAlerts.observe(viewLifecycleOwner, object : Observer<Result<List<Alert>>> {
            override fun onChanged(result: Result<List<Alert>>) {
                observeAlertsList(result)
            }
        })

        mSharedViewModel.mDeleteAlertResponse.observe(viewLifecycleOwner, object :
            Observer<Result<SuccessResponse>> {
            override fun onChanged(result: Result<SuccessResponse>) {
                observeDeleteAlertResponse(result)
            }

        })

        mSharedViewModel.selectedDeviceEvent.observe(viewLifecycleOwner, Observer<Device> {
            processDevice(it)
        })

        // Device selection goes out to ObjectListActivity; the pick comes back through
        // onActivityResult and then the selectedDeviceEvent observer above.
        requireView().findViewById<View>(R.id.viewObjectSelect).setOnClickListener {
            startActivityForResult(
                ObjectListActivity.getInstanceForResult(requireContext()),
                OBJECT_SELECT_REQUEST_CODE
            )
        }

        // Restores the name of a device chosen earlier, since the name is kept in the shared view
        // model and not in this view.
        updateDeviceName()

        mSharedViewModel.getAlerts()

        initUpdateDialog()

        initDeleteDialog()
    }

    private fun initUpdateDialog() {

        dialogUpdate = AppCompatDialog(requireContext())
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_updated_successfully, null)

        val btnOk = view.findViewById<AppCompatButton>(R.id.btnOk)

        dialogUpdate?.setContentView(view)

        btnOk.setOnClickListener { dialogUpdate?.dismiss() }
    }

    private fun initDeleteDialog() {

        dialogDelete = AppCompatDialog(requireContext())
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_alert_deleted, null)
        val btnOk = view.findViewById<AppCompatButton>(R.id.btnOk)

        dialogDelete?.setContentView(view)

        btnOk.setOnClickListener { dialogDelete?.dismiss() }
    }

    private fun updateDeviceName() {
        // An empty name means no device has been picked yet, so the layout's default text is left
        // as it is.
        if (mSharedViewModel.mDeviceName != "") {
            requireView().findViewById<TextView>(R.id.tvObjectName).text =
                mSharedViewModel.mDeviceName
        }
    }

    private fun observeDeleteAlertResponse(result: Result<SuccessResponse>) {
        // Every observer hides the loader first and shows it again only for Loading, so exactly
        // one state is reflected after each emission.
        hideLoading()
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> {
                // The list is not reloaded after a delete; the switch is already off, and its old
                // tag is replaced on the next load.
                dialogDelete?.show()
            }
            is Result.Failure -> {
                rollbackToOriginalState(result.errorCode)
                makeToast(result.message.message ?: "")
            }
        }
    }

    private fun rollbackToOriginalState(errorCode: Int) {
        // The error code is matched against enum ordinals. For example, a failure whose errorCode
        // equals MOTION.ordinal flips swMotion back to the opposite of its current state. Only
        // ignition and motion are rolled back here; any other code leaves every switch as it is.
        if (errorCode == AlertsViewModel.CustomEventType.IGNITION.ordinal) {
            requireView().findViewById<SwitchCompat>(R.id.swIgnAlert)
                .checkChangeWithNoEvent(!requireView()
                    .findViewById<SwitchCompat>(R.id.swIgnAlert).isChecked, this)
        } else if (errorCode == AlertsViewModel.CustomEventType.MOTION.ordinal) {
            requireView().findViewById<SwitchCompat>(R.id.swMotion)
                .checkChangeWithNoEvent(!requireView()
                    .findViewById<SwitchCompat>(R.id.swMotion).isChecked, this)
        }
    }

    private fun observeAlertsList(result: Result<List<Alert>>) {
        hideLoading()
        // All switches are disabled while loading and after a failure, and handleAlertResult turns
        // them back on only when a list arrives. This stops toggles from acting on tags from an
        // older list.
        changeSwitchState(false)
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> {
                handleAlertResult(result.data)
            }
            is Result.Failure -> {
                makeToast(result.message.message ?: "")
            }
        }
    }

    private fun changeSwitchState(enabled: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).isEnabled = enabled
        requireView().findViewById<SwitchCompat>(R.id.swGeofence).isEnabled = enabled
        requireView().findViewById<SwitchCompat>(R.id.swMotion).isEnabled = enabled
        requireView().findViewById<SwitchCompat>(R.id.swSpeed).isEnabled = enabled
        requireView().findViewById<SwitchCompat>(R.id.swOffline).isEnabled = enabled
        requireView().findViewById<SwitchCompat>(R.id.swDistance).isEnabled = enabled
        requireView().findViewById<SwitchCompat>(R.id.swPowerCut).isEnabled = enabled
    }

    /**
     * Each block below first finds the first alert of one kind that contains the selected device
     * and puts its id in that switch's tag. It then sets the checked state from whether any such
     * alert exists. For example, if the list holds an "overspeed" alert whose devices include the
     * current mDeviceId, swSpeed ends up checked with that alert's id as its tag.
     */
    private fun handleAlertResult(data: List<Alert>) {
        changeSwitchState(true)
        // Find ignition alert for selected device
        data.find {
            it.name == AlertsViewModel.CustomEventType.IGNITION.getAlertsName()
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }.let {
            requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).tag = it?.id
        }

        // The on/off state follows from whether any alert matches; the tag above is cleared when
        // nothing matches, so a toggle never deletes an id from an earlier list.
        requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).checkChangeWithNoEvent(data.any {
            it.name == AlertsViewModel.CustomEventType.IGNITION.getAlertsName()
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)

        //Find geofence alert for selected device
        data.find {
            (it.type == "geofence_in" ||
                    it.type == "geofence_out" || it.type == "geofence_inout")
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }?.let {
            requireView().findViewById<SwitchCompat>(R.id.swGeofence).tag = it.id
            requireView().findViewById<SwitchCompat>(R.id.swGeofence).checkChangeWithNoEvent(
                true,
                this
            )
        } ?: requireView().findViewById<SwitchCompat>(R.id.swGeofence).checkChangeWithNoEvent(
            false,
            this
        )

        // Find motion alert for selected device
        data.find {
            it.name == AlertsViewModel.CustomEventType.MOTION.getAlertsName()
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }.let {
            requireView().findViewById<SwitchCompat>(R.id.swMotion).tag = it?.id
        }

        requireView().findViewById<SwitchCompat>(R.id.swMotion).checkChangeWithNoEvent(data.any {
            it.name == AlertsViewModel.CustomEventType.MOTION.getAlertsName()
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)

        // Find over speed alert for selected device
        data.find {
            it.type == TYPE_OVER_SPEED && it.devices.contains(mSharedViewModel.mDeviceId)
        }.let {
            requireView().findViewById<SwitchCompat>(R.id.swSpeed).tag = it?.id
        }

        requireView().findViewById<SwitchCompat>(R.id.swSpeed).checkChangeWithNoEvent(data.any {
            it.type == TYPE_OVER_SPEED && it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)


        //Find offline duration alert for selected device
        data.find {
            it.type == TYPE_OFFLINE_DURATION && it.devices.contains(mSharedViewModel.mDeviceId)
        }.let {
            requireView().findViewById<SwitchCompat>(R.id.swOffline).tag = it?.id
        }

        requireView().findViewById<SwitchCompat>(R.id.swOffline).checkChangeWithNoEvent(data.any {
            it.type == TYPE_OFFLINE_DURATION && it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)

        //Find distance alert for selected device
        data.find {
            it.type == TYPE_DISTANCE && it.devices.contains(mSharedViewModel.mDeviceId)
        }.let {
            requireView().findViewById<SwitchCompat>(R.id.swDistance).tag = it?.id
        }

        requireView().findViewById<SwitchCompat>(R.id.swDistance).checkChangeWithNoEvent(data.any {
            it.type == TYPE_DISTANCE && it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)

        // Find power cut alert for selected device
        data.find {
            it.name == AlertsViewModel.CustomEventType.POWER_CUT.getAlertsName()
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }.let {
            requireView().findViewById<SwitchCompat>(R.id.swPowerCut).tag = it?.id
        }

        requireView().findViewById<SwitchCompat>(R.id.swPowerCut).checkChangeWithNoEvent(data.any {
            it.name == AlertsViewModel.CustomEventType.POWER_CUT.getAlertsName()
                    && it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)
    }

    /**
     * On success the list is fetched again, so the switch just turned on gets the new alert's id
     * as its tag. Without that reload, turning it off would find no id to delete.
     */
    private fun observeAddCustomAlertResponse(result: Result<Any?>) {
        hideLoading()
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> {
                dialogUpdate?.show()
                mSharedViewModel.getAlerts()
            }
            is Result.Failure -> {
                // A failed add puts the toggled switch back to its earlier state, but only for the
                // kinds rollbackToOriginalState knows about.
                rollbackToOriginalState(result.errorCode)
                makeToast(result.message.message ?: "")
            }
        }
    }

    private fun saveAlert(
        type: AlertsViewModel.CustomEventType,
        speed: Int? = null,
        offlineDuration: Int? = null,
        distance: Int? = null,
        period: Int? = null
    ) {
        // A device id of 0 means no device has been chosen yet, so no request is sent.
        if (mSharedViewModel.mDeviceId == 0) {
            //Select object first.
            makeToast(getString(R.string.please_select_object))
            return
        }

        // Only the currently selected device is sent; the optional parameters stay null unless the
        // dialog for that kind supplied them.
        mSharedViewModel.addAlert(
            type,
            arrayListOf(mSharedViewModel.mDeviceId),
            speed,
            offlineDuration,
            distance,
            period
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The picked device comes back as a JSON string under "objectData". Parsing it with Gson
        // and posting it to selectedDeviceEvent lets processDevice run through the observer rather
        // than directly.
        if (requestCode == OBJECT_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val deviceJsonString = data.getStringExtra("objectData")
            val device = Gson().fromJson(deviceJsonString, Device::class.java)
            mSharedViewModel.selectedDeviceEvent.value = device
        }
    }

    private fun processDevice(device: Device) {
        mSharedViewModel.mDeviceId = device.id
        mSharedViewModel.mDeviceName = device.name ?: ""
        // "-" marks a device with no protocol data, and a missing name or image URL is stored as
        // an empty string.
        mSharedViewModel.mDeviceProtocol = device.device_data?.traccar?.protocol ?: "-"
        mSharedViewModel.mPosition = LatLng(device.lat, device.lng)
        mSharedViewModel.mImageUrl = device.imageURL ?: ""
        updateDeviceName()
        // Reloading the alerts disables every switch until the list arrives. swGeofence is enabled
        // here first, and handleAlertResult enables all of them once the result comes in.
        requireView().findViewById<SwitchCompat>(R.id.swGeofence).isEnabled = true
        mSharedViewModel.getAlerts()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Turning a switch on creates an alert, at once or after a dialog collects its value.
        // Turning it off deletes the alert whose id the last list stored in the tag; a switch with
        // no Int tag sends no delete.
        if (isChecked) {
            when (buttonView?.id) {
                R.id.swIgnAlert -> saveAlert(AlertsViewModel.CustomEventType.IGNITION)
                R.id.swMotion -> saveAlert(AlertsViewModel.CustomEventType.MOTION)
                R.id.swPowerCut -> saveAlert(AlertsViewModel.CustomEventType.POWER_CUT)
                R.id.swSpeed -> deviceOverSpeedInputDialog()
                R.id.swOffline -> deviceOfflineDurationInputDialog()
                R.id.swDistance -> deviceDistanceInputDialog()
                // The geofence switch never stays on from a tap. It is reset to off and the user
                // is sent to draw a geofence, and it shows as on only when a later list contains a
                // geofence alert for this device.
                R.id.swGeofence -> {
                    requireView().findViewById<SwitchCompat>(R.id.swGeofence)
                        .checkChangeWithNoEvent(false, this)
                    findNavController().navigate(R.id.action_addAlertFragment_to_drawGeofenceFragment)
                }
            }
        } else {
            (buttonView?.tag as? Int)?.let { mSharedViewModel.destroyAlert(it) }
        }
    }

    private fun deviceDistanceInputDialog() {
        val dialogView =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_alert_distance_input, null)
        // The dialog cannot be cancelled, so it closes only through the close icon or a valid
        // submit.
        val alertBuilder =
            AlertDialog.Builder(requireContext()).setCancelable(false).setView(dialogView)

        val alertDialog = alertBuilder.create()

        val edDistance = dialogView.findViewById<EditText>(R.id.etDistance)
        val edPeriod = dialogView.findViewById<EditText>(R.id.etPeriod)
        val btnPositive = dialogView.findViewById<Button>(R.id.btnPositive)
        val imgClose = dialogView.findViewById<ImageView>(R.id.imgClose)

        // Closing without saving unchecks the switch, since no alert was created.
        imgClose.setOnClickListener {
            alertDialog.dismiss()
            requireView().findViewById<SwitchCompat>(R.id.swDistance)
                .checkChangeWithNoEvent(false, this)
        }

        btnPositive.setOnClickListener {
            val distance = edDistance.text.toString()
            val period = edPeriod.text.toString()

            // Both fields must be filled and not exactly "0". For example, distance "5" and period
            // "10" call saveAlert(DISTANCE, distance = 5, period = 10) and close the dialog. If
            // either check fails, the dialog stays open and the switch stays checked.
            if (distance.isNotEmpty() && distance != "0" && period.isNotEmpty() && period != "0") {
                saveAlert(
                    AlertsViewModel.CustomEventType.DISTANCE,
                    distance = distance.toInt(),
                    period = period.toInt()
                )
                alertDialog.dismiss()
            } else {
                makeToast(getString(R.string.invalid_value))
            }
        }
        alertDialog.show()
    }

    /**
     * The dialog's events come back through the callback as SingleInputDialogEvent. Nothing is
     * shown if the host activity is not a BaseActivity.
     */
    private fun deviceOfflineDurationInputDialog() {
        (activity as? BaseActivity)?.showSingleInputFieldDialog(
            getString(R.string.offline_duration),
            getString(R.string.offline_duration_hint)
        ) {
            handleOfflineDurationDialogEvent(it)
        }
    }

    private fun handleOfflineDurationDialogEvent(event: SingleInputDialogEvent) {
        when (event) {
            is SingleInputDialogEvent.OnCloseClick -> {
                requireView().findViewById<SwitchCompat>(R.id.swOffline)
                    .checkChangeWithNoEvent(false, this)
            }
            is SingleInputDialogEvent.OnSubmitClick -> {
                // A valid value creates the alert and closes the dialog. An empty value or "0"
                // shows a toast and unchecks the switch, but the dialog is not dismissed here.
                if (event.value.isNotEmpty() && event.value != "0") {
                    saveAlert(
                        AlertsViewModel.CustomEventType.OFFLINE_DURATION,
                        offlineDuration = event.value.toInt()
                    )
                    event.dialog.dismiss()
                } else {
                    makeToast(getString(R.string.invalid_value))
                    requireView().findViewById<SwitchCompat>(R.id.swOffline)
                        .checkChangeWithNoEvent(false, this)
                }
            }
        }
    }

    /**
     * Shows a single-field dialog for the speed limit; its close and submit events are handled in
     * handleSpeedDialogEvent.
     */
    private fun deviceOverSpeedInputDialog() {
        (activity as? BaseActivity)?.showSingleInputFieldDialog(
            getString(R.string.speed),
            getString(R.string.speed_limit_kph)
        ) {
            handleSpeedDialogEvent(it)
        }
    }

    private fun handleSpeedDialogEvent(event: SingleInputDialogEvent) {
        when (event) {
            is SingleInputDialogEvent.OnCloseClick -> {
                requireView().findViewById<SwitchCompat>(R.id.swSpeed)
                    .checkChangeWithNoEvent(false, this)
            }
            is SingleInputDialogEvent.OnSubmitClick -> {
                // Uses the same rule as the offline duration dialog: the value must be non-empty
                // and not "0" before it is passed as the speed.
                if (event.value.isNotEmpty() && event.value != "0") {
                    saveAlert(AlertsViewModel.CustomEventType.OVER_SPEED, speed = event.value.toInt())
                    event.dialog.dismiss()
                } else {
                    makeToast(getString(R.string.invalid_value))
                    requireView().findViewById<SwitchCompat>(R.id.swSpeed)
                        .checkChangeWithNoEvent(false, this)
                }
            }
        }
    }

}
