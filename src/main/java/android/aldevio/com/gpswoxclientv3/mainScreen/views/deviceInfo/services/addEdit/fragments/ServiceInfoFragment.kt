/*
 * Binds the service form to the shared view model's plain fields. Text watchers and the checkbox
 * write every change straight into it, and fillFields copies the fields back into the views
 * whenever existingData emits. The expiration choice is stored as one of three keys, while the
 * view shows a title taken from the server's creation data. It falls back to the key itself when
 * that title is blank or the data has not arrived.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments.OnTextChangedTextWatcher
import android.aldevio.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.fragment_service_info.*

import org.jetbrains.anko.selector

/**
 * The service form: name, what the service expires by (odometer, engine hours or days), interval,
 * last service, reminder, renewal, e-mail and description. Values go straight into the shared
 * view model; the activity's save button sends them.
 */
class ServiceInfoFragment : Fragment(R.layout.fragment_service_info) {

    val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ServicesAddEditViewModel::class.java)
    }

    /**
     * Stays an empty response until creation data arrives, so until then the titles are the raw
     * keys.
     */
    private var creationData = ServiceCreationDataResponse()

    companion object {
        // The order matches the titles in getExpirationTitles. One index links a selector choice,
        // its key and its title.
        val EXPIRATION_KEYS = listOf("odometer", "engine_hours", "days")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()

        // Filled again when an edited service arrives.
        viewModel.observeExistingData().observe(viewLifecycleOwner, Observer { fillFields() })

        viewModel.observeCreationData().observe(viewLifecycleOwner, Observer { data ->
            creationData = data
            // Only the expiration label depends on the creation data, so only it is refreshed
            // here.
            tvExpirationBy.text = getExpirationTitle(viewModel.expirationBy)
        })
    }

    private fun fillFields() {
        etServiceName.setText(viewModel.name)
        tvExpirationBy.text = getExpirationTitle(viewModel.expirationBy)
        etServiceInterval.setText(viewModel.interval)
        etLastService.setText(viewModel.lastService)
        etTriggerEventLeft.setText(viewModel.triggerEventLeft)
        cbRenewAfterExpiration.isChecked = viewModel.renewAfterExpiration
        etServiceEmail.setText(viewModel.email)
        etServiceDescription.setText(viewModel.description)
    }

    private fun getExpirationTitles(): List<String> {
        val titles = listOf(creationData.expirationBy.odometer, creationData.expirationBy.engineHours, creationData.expirationBy.days)
        // Example: if the odometer title is "Odometer" and engine hours is blank, the list is
        // "Odometer", "engine_hours", then the days title.
        return titles.mapIndexed { i, title -> if (title.isNullOrBlank()) EXPIRATION_KEYS[i] else title }
    }

    private fun getExpirationTitle(key: String): String {
        val index = EXPIRATION_KEYS.indexOf(key)
        // A key not in the list, such as the empty value of a new service, is shown unchanged, so
        // the label stays empty until a choice is made.
        return if (index >= 0) getExpirationTitles()[index] else key
    }

    private fun setListeners() {
        etServiceName.addTextChangedListener(OnTextChangedTextWatcher { viewModel.name = it })
        etServiceInterval.addTextChangedListener(OnTextChangedTextWatcher { viewModel.interval = it })
        etLastService.addTextChangedListener(OnTextChangedTextWatcher { viewModel.lastService = it })
        etTriggerEventLeft.addTextChangedListener(OnTextChangedTextWatcher { viewModel.triggerEventLeft = it })
        etServiceEmail.addTextChangedListener(OnTextChangedTextWatcher { viewModel.email = it })
        etServiceDescription.addTextChangedListener(OnTextChangedTextWatcher { viewModel.description = it })
        cbRenewAfterExpiration.setOnCheckedChangeListener { _, isChecked -> viewModel.renewAfterExpiration = isChecked }

        tvExpirationBy.setOnClickListener {
            // The selected index gives both the stored key and the shown title, and the titles are
            // rebuilt from the latest creation data.
            requireActivity().selector(getString(R.string.type), getExpirationTitles()) { _, i ->
                viewModel.expirationBy = EXPIRATION_KEYS[i]
                tvExpirationBy.text = getExpirationTitles()[i]
            }
        }
    }
}
