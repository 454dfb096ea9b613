/*
 * Edits the group waiting in DevicesGroupsViewModel of the parent fragment. The title and device
 * list are copied into the dialog's own view model once, and the device list is paged as the user
 * scrolls. Saving hands the title and this dialog's tag to saveGroup; when devicesRecallNeeded
 * turns true, devices are fetched again through the activity-scoped view model and the dialog
 * closes. Any dismissal clears the parent's waiting group.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views

import android.content.DialogInterface
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.DevicesGroupsViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.SaveEditDevicesGroupsFragmentDialogViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.utils.adapters.GroupDevicesSelectAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.dialog_save_edit_devices_group.*

/**
 * Creates or edits a device group: its title and the devices ticked in it. Shown by
 * DevicesGroupsFragment with one of the two tags below, which decide between create and update.
 */
class SaveEditDevicesGroupsFragmentDialog : DialogFragment() {

    private val groupsViewModel by lazy {
        // requireParentFragment throws unless the dialog was shown with a child fragment manager,
        // as DevicesGroupsFragment does.
        ViewModelProviders.of(requireParentFragment()).get(DevicesGroupsViewModel::class.java)
    }

    private val sharedViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(MainFragmentsSharedViewModel::class.java)
    }

    val viewModel by lazy {
        ViewModelProviders.of(this).get(SaveEditDevicesGroupsFragmentDialogViewModel::class.java)
    }

    // Item taps do nothing here. The adapter is created with the fragment, so it survives view
    // re-creation.
    private val adapter = GroupDevicesSelectAdapter { }

    companion object {
        const val TAG_EDIT_EXISTING = "devices_groups_edit_existing"
        const val TAG_CREATE_NEW = "devices_groups_create_new"

        fun newInstance(): SaveEditDevicesGroupsFragmentDialog {
            return SaveEditDevicesGroupsFragmentDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_save_edit_devices_group, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a waiting group there is nothing to edit, so the dialog closes at once.
        val group = groupsViewModel.onMoreGroupClickResult.value
        if (group == null) {
            dismiss()
            return
        }

        rvGroupDevices.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvGroupDevices.adapter = adapter
        // Reaching the bottom asks for the next page, which arrives through paginatedList.
        rvGroupDevices.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) viewModel.paginateList()
            }
        })

        setObservers()

        // The view model outlives a rotation, so the group is loaded only once.
        if (viewModel.displayList.isEmpty()) {
            viewModel.groupTitle = group.title
            viewModel.groupId = group.id
            etGroupTitle.setText(group.title)
            // For a group with no items, displayList stays empty, so this block runs again the
            // next time the view is created.
            if (group.items.isNotEmpty()) viewModel.setIncomesDevicesList(group.items)
        }

        btnSaveGroup.setOnClickListener {
            // The title is read from the field only when save is pressed.
            viewModel.groupTitle = etGroupTitle.text.toString()
            // isBlank rejects an empty title and one made only of spaces.
            if (viewModel.groupTitle.isBlank()) {
                Toast.makeText(requireContext(), R.string.nameMustBeSet, Toast.LENGTH_SHORT).show()
            } else {
                // The tag is TAG_CREATE_NEW or TAG_EDIT_EXISTING as shown by the parent. A missing
                // tag is passed as an empty string.
                viewModel.saveGroup(tag ?: "")
            }
        }

        btnCancelGroup.setOnClickListener { dismiss() }
    }

    private fun setObservers() {
        viewModel.paginatedList.observe(viewLifecycleOwner, Observer { devices ->
            adapter.submitList(devices)
        })

        viewModel.errorMessageObserver.observe(viewLifecycleOwner, Observer { message ->
            message?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        })

        // Saved: the groups are fetched again so both tabs show the change.
        viewModel.devicesRecallNeeded.observe(viewLifecycleOwner, Observer { recall ->
            if (recall) {
                // The group lists are fetched again, so both tabs receive the saved change.
                sharedViewModel.fetchDevices()
                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart; setting the layout here makes the dialog fill the
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every kind of close (save, cancel or back), so a stale group is not picked up
        // again by the parent's observer or by a re-created dialog.
        groupsViewModel.saveData(null)
    }
}
