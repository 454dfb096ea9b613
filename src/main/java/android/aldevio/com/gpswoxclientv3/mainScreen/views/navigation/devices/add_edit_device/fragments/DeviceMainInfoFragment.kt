/*
 * Keeps the add/edit device form and AddEditSharedViewModel in step in both directions. Text
 * watchers push each edit into the view model, and checkData copies the view model's values back
 * into the views. The group, timezone and fuel pickers pass the chosen position to the view model
 * and then re-read the label from it; fuel titles are read from the local database on a background
 * thread. The icon button sends the current icon id and arrow colours to IconSelectActivity, and
 * onActivityResult stores what comes back.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.app.Activity
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.fragment_device_main_info.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread

/**
 * Main information of the device being added or edited: name, IMEI, expiration date, SIM, model,
 * plate, VIN, registration number, owner, fuel figures, notes, group, timezone, fuel measurement
 * and the icon (chosen in IconSelectActivity).
 */
class DeviceMainInfoFragment : Fragment(R.layout.fragment_device_main_info) {

    /**
     * Scoped to the activity, so every tab of the add/edit screen reads and writes the same
     * instance. The first read throws if the fragment is not attached.
     */
    val sharedViewModel by lazy {
        ViewModelProviders.of(activity ?: throw NullPointerException()).get(
            AddEditSharedViewModel::class.java
        )
    }

    companion object {
        /**
         * onActivityResult acts only on results that carry this code.
         */
        const val RQ_ICON_SELECT = 12
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners first, so filling the name and IMEI also updates the save button.
        setListeners()
        checkData()
        // The device to edit is parsed in the background and may arrive after this tab is shown.
        sharedViewModel.editingDeviceLoaded.observe(viewLifecycleOwner, Observer { checkData() })
    }

    /**
     * Each call replaces the text in every view, including anything typed before the edited device
     * finished loading. The watchers are already attached, so every setText also writes the same
     * value back into the view model.
     */
    private fun checkData() {
        etDeviceName.setText(sharedViewModel.getDeviceName())
        etDeviceImei.setText(sharedViewModel.getDeviceImei())
        etExpirationDate.setText(sharedViewModel.getDeviceExpirationDate())
        etSimNumber.setText(sharedViewModel.getDeviceSimNumber())
        etDeviceModel.setText(sharedViewModel.getDeviceModel())
        etPlateNumber.setText(sharedViewModel.getDevicePlateNumber())
        etVin.setText(sharedViewModel.getDeviceVin())
        etRegNumber.setText(sharedViewModel.getRegNumber())
        etObjectOwner.setText(sharedViewModel.getObjectOwner())
        etKmPerLiter.setText(sharedViewModel.getKmPerLiter())
        etCostPerLiter.setText(sharedViewModel.getCostPerLiter())
        etAdditionalNote.setText(sharedViewModel.getAdditionalNotes())
        // These three are labels rather than inputs, so only this method and the picker callbacks
        // change them.
        tvDeviceGroup.text = sharedViewModel.getGroup()
        tvTimezone.text = sharedViewModel.getTimeAdjust()
        tvFuelMeasurement.text = sharedViewModel.getMeasurement()
    }

    private fun setListeners() {
        // Every keystroke goes straight into the view model; nothing is buffered in the fragment.
        etDeviceName.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setDeviceName(it) })
        etDeviceImei.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setDeviceImei(it) })
        etExpirationDate.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setDeviceExpirationDate(it) })
        etSimNumber.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setDeviceSimNumber(it) })
        etDeviceModel.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setDeviceModel(it) })
        etPlateNumber.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setPlateNumber(it) })
        etVin.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setVin(it) })
        etRegNumber.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setRegNumber(it) })
        etObjectOwner.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setObjectOwner(it) })
        etKmPerLiter.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setKmPerLiter(it) })
        etCostPerLiter.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setCostPerLiter(it) })
        etAdditionalNote.addTextChangedListener(OnTextChangedTextWatcher { sharedViewModel.setAdditionalNote(it) })

        // Pickers set positions in the lists the repository loaded from the stored edit data.
        tvDeviceGroup.setOnClickListener {
            // The selector's index i is passed on unchanged, as a position in
            // getDevicesGroupsTitles(), not as a group id.
            requireActivity().selector(getString(R.string.text_groups), sharedViewModel.getDevicesGroupsTitles()) { _, i ->
                sharedViewModel.setDeviceGroup(i)
                tvDeviceGroup.text = sharedViewModel.getGroup()
            }
        }

        tvTimezone.setOnClickListener {
            // With a null title the selector shows the list without a heading.
            requireActivity().selector(null, sharedViewModel.getTimezoneTitles()) { _, i ->
                sharedViewModel.setTimeAdjust(i)
                tvTimezone.text = sharedViewModel.getTimeAdjust()
            }
        }

        tvFuelMeasurement.setOnClickListener {
            // The context is taken on the main thread, before the background block, and the
            // database is reached through it.
            val context = requireContext()
            doAsync {
                // If there is no stored edit data or no measurement list, the list is empty and
                // the selector opens with no choices.
                val titles = AppDatabase.getDatabase(context).deviceEditDao().getAllEditData()
                    ?.deviceFuelMeasurements?.map { it.title } ?: listOf()
                uiThread {
                    requireActivity().selector(getString(R.string.fuel), titles) { _, i ->
                        sharedViewModel.setMeasurnametsId(i)
                        tvFuelMeasurement.text = sharedViewModel.getMeasurement()
                    }
                }
            }
        }

        btnDeviceIcon.setOnClickListener {
            // Arrow colours go as a JSON string, and the icon id goes as an extra of its own.
            val intent = Intent(requireContext(), IconSelectActivity::class.java)
                .putExtra("icon_id_extra", sharedViewModel.getDeviceIconId())
                .putExtra("arrow_json_extra", Gson().toJson(sharedViewModel.getDeviceArrowInfo()))
            startActivityForResult(intent, RQ_ICON_SELECT)
        }
    }

    /**
     * A chosen icon comes back as its id plus its type; arrow colours come back as JSON without a
     * type.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, cancelled results and results without data leave the
        // view model unchanged.
        if (requestCode != RQ_ICON_SELECT || resultCode != Activity.RESULT_OK || data == null) return

        val type = data.getStringExtra("icon_result_type")
        if (type != null) {
            // If the id extra is missing, 0 is passed.
            sharedViewModel.setDeviceIconId(type, data.getIntExtra("icon_result_data", 0))
        } else {
            // Gson returns null for a null string, so a result with neither a type nor data
            // changes nothing.
            val arrow = Gson().fromJson(data.getStringExtra("icon_result_data"), ArrowsColorsModel::class.java)
            arrow?.let { sharedViewModel.setDeviceArrowIconData(it) }
        }
    }
}
