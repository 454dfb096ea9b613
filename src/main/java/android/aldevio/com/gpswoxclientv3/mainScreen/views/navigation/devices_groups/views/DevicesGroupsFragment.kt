/*
 * Lists the device groups that MainFragmentsSharedViewModel emits and also hands them to
 * DevicesGroupsViewModel. Tapping a group selects it and asks for navigation to the devices tab.
 * "More" or the add button puts a group into the fragment-scoped view model, and the
 * onMoreGroupClickResult observer then opens SaveEditDevicesGroupsFragmentDialog as a child
 * fragment. The dialog reads that group from the same view model. createNew must be set before the
 * group is handed over, because it picks the dialog's tag.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.DevicesGroupsViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.utils.adapters.DevicesGroupsSelectAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.fragment_devices_groups.*

/**
 * Second tab of the navigation drawer: the device groups. A tap selects the group for the devices
 * tab, "more" edits the group and the add button creates a new one.
 */
class DevicesGroupsFragment : Fragment() {

    val sharedViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(MainFragmentsSharedViewModel::class.java)
    }

    // Scoped to this fragment; the child dialog reaches the same instance through
    // requireParentFragment.
    val viewModel by lazy {
        ViewModelProviders.of(this).get(DevicesGroupsViewModel::class.java)
    }

    // Assigned in prepareRv before setObservers can submit groups to it.
    lateinit var adapter: DevicesGroupsSelectAdapter

    /**
     * Tells the group observer whether the group it receives is a new one or an existing one.
     */
    private var createNew = false

    companion object {
        fun newInstance(): DevicesGroupsFragment {
            return DevicesGroupsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_devices_groups, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prepareRv()
        setListeners()
        setObservers()
    }

    private fun prepareRv() {
        adapter = DevicesGroupsSelectAdapter({ group ->
            sharedViewModel.setSelectedGroup(group)
            sharedViewModel.setShouldNavigateToDevices(true)
        }, { group ->
            createNew = false
            viewModel.setOnGroupMoreClickAction(group)
        })

        rvDevicesGroups.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvDevicesGroups.adapter = adapter
    }

    private fun setListeners() {
        fabAddGroup.setOnClickListener {
            // Set before saveData, because the observer reads it when the group is emitted.
            createNew = true
            val newGroup = DevicesCallResult()
            // The new group gets getAllDevicesDeselected()'s list as its items and has no id or
            // title yet.
            newGroup.items = viewModel.getAllDevicesDeselected()
            viewModel.saveData(newGroup)
        }
    }

    private fun setObservers() {
        sharedViewModel.getDevicesCallResult().observe(viewLifecycleOwner, Observer { groups ->
            viewModel.saveAllDevices(groups)
            adapter.submitList(groups)
        })

        // The dialog reads the group from viewModel and clears it when it closes.
        viewModel.onMoreGroupClickResult.observe(viewLifecycleOwner, Observer { group ->
            if (group != null &&
                childFragmentManager.findFragmentByTag(SaveEditDevicesGroupsFragmentDialog.TAG_CREATE_NEW) == null &&
                childFragmentManager.findFragmentByTag(SaveEditDevicesGroupsFragmentDialog.TAG_EDIT_EXISTING) == null
            ) {
                // Both tags are checked first, so a repeated emission, such as redelivery after a
                // rotation, does not stack a second dialog. The chosen tag is what the dialog
                // later passes to saveGroup.
                val tag = if (createNew) SaveEditDevicesGroupsFragmentDialog.TAG_CREATE_NEW
                else SaveEditDevicesGroupsFragmentDialog.TAG_EDIT_EXISTING
                SaveEditDevicesGroupsFragmentDialog.newInstance().show(childFragmentManager, tag)
            }
        })
    }
}
