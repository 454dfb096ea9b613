/*
 * Dialog for entering a device's fuel quantity and fuel price and sending them as a device update
 * through the activity-scoped shared view model. The chosen device lives in that view model's
 * selected-device LiveData. Picking an object starts ObjectListActivity, and its JSON result is
 * parsed into a Device and stored there; the observer then fills the name and both inputs. Saving
 * builds a field map from that device plus the two inputs and calls updateDevice. The
 * update-response LiveData then drives the loading spinner, an error toast, or closing with a
 * success dialog, and dismissing clears the selection.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.map

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.widget.LoadingDialog
import android.aldevio.com.gpswoxclientv3.widget.UpdateSuccessDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

class FuelCostDialogFragment : DialogFragment() {

    private var loadingDialog: LoadingDialog? = null

    private val mSharedViewModel: MainFragmentsSharedViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_fuel_cost, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created here because it needs a context; the response observer below hides and shows it.
        loadingDialog = LoadingDialog(requireContext())
        mSharedViewModel.mSelectedDeviceForFuel.observe(viewLifecycleOwner, Observer {
            observeDevice(it)
        })
        mSharedViewModel.mUpdateDeviceResponse.observe(viewLifecycleOwner, Observer {
            observeUpdateDeviceResponse(it)
        })

        requireView().findViewById<View>(R.id.viewObjectSelect).setOnClickListener {
            val intent = Intent(requireContext(), ObjectListActivity::class.java).apply {
                putExtra("forActivityResult", true)
            }
            // Request code 1 must match the check in onActivityResult, which reads the
            // "objectData" extra from the returned intent.
            startActivityForResult(intent , 1)
        }
        requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
            saveFuelCost()
        }
    }

    private fun observeUpdateDeviceResponse(result: Result<Boolean>?) {
        // A null value carries no state, so nothing changes, including the spinner.
        if (result == null) return

        // Hidden first for every state, so Failure and Success leave no spinner behind and a
        // repeated Loading ends up with one spinner showing.
        loadingDialog?.dismiss()

        when (result) {
            is Result.Loading -> {
                loadingDialog?.show()
            }

            is Result.Failure -> Toast.makeText(requireContext(), result.message.message, LENGTH_SHORT).show()
            is Result.Success -> {
                // On success the fuel dialog closes and a separate confirmation dialog is shown in
                // its place.
                dismiss()
                UpdateSuccessDialog(requireContext()).show()
            }
        }
    }

    private fun saveFuelCost() {
        val fuelAmount = requireView().findViewById<AppCompatEditText>(R.id.edKmPerLiter).text.toString()
        val costForLiter = requireView().findViewById<AppCompatEditText>(R.id.edCostForLiter).text.toString()
        val selectedFuelDevice = mSharedViewModel.mSelectedDeviceForFuel.value
        // Empty inputs are reported before a missing device, so with both missing the user sees
        // only the fields message.
        if (fuelAmount.isEmpty() || costForLiter.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.error_not_all_fields_entered), LENGTH_SHORT).show()
        } else if (selectedFuelDevice == null) {
            Toast.makeText(requireContext(), getString(R.string.please_select_object), LENGTH_SHORT).show()
        } else {
            // The update sends the device's current settings alongside the two new values, so the
            // other fields are re-sent as they were loaded.
            val fields = HashMap<String, String?>().apply {
                put("id", selectedFuelDevice.id.toString())
                put("name", selectedFuelDevice.name)
                put("imei", selectedFuelDevice.device_data?.imei)
                // Nullable values go through toString(), so when device_data is null these entries
                // hold the text "null", while imei above holds a real null.
                put("icon_id", selectedFuelDevice.device_data?.icon_id.toString())
                // The device keeps its own fuel measurement.
                put("fuel_measurement_id", selectedFuelDevice.device_data?.fuel_measurement_id.toString())
                put("tail_length", selectedFuelDevice.device_data?.tail_length.toString())
                put("min_moving_speed", selectedFuelDevice.device_data?.min_moving_speed.toString())
                put("min_fuel_fillings", selectedFuelDevice.device_data?.min_fuel_fillings.toString())
                put("min_fuel_thefts", selectedFuelDevice.device_data?.min_fuel_thefts.toString())

                put("fuel_quantity", fuelAmount)
                put("fuel_price", costForLiter)

            }
            // The outcome arrives through mUpdateDeviceResponse and is handled by
            // observeUpdateDeviceResponse.
            mSharedViewModel.updateDevice(fields)
        }
    }

    private fun observeDevice(device: Device?) {
        if (device == null) return
        // Runs whenever the selection changes, and again with the latest value when the view is
        // recreated. The inputs are only overwritten when device_data exists; otherwise they keep
        // what was typed.
        requireView().findViewById<TextView>(R.id.tvObjectName).text = device.name
        device.device_data?.let {
            requireView().findViewById<AppCompatEditText>(R.id.edKmPerLiter).setText(it.fuel_quantity)
            requireView().findViewById<AppCompatEditText>(R.id.edCostForLiter).setText(it.fuel_price)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    val json = data.getStringExtra("objectData")
                    // Setting the shared LiveData triggers observeDevice, which fills the name and
                    // inputs from the chosen device.
                    mSharedViewModel.mSelectedDeviceForFuel.value =
                            Gson().fromJson(json, Device::class.java)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The ViewModel is scoped to the activity and outlives the dialog, so clearing the
        // selection keeps a later opening from starting with the previous device.
        mSharedViewModel.mSelectedDeviceForFuel.value = null
    }
}
