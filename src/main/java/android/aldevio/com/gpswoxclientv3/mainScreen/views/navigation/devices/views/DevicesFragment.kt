/*
 * Shows the devices of the group chosen in MainFragmentsSharedViewModel, PAGE_SIZE at a time.
 * DevicesViewModel holds the chunks and the current chunk position, and a scroll to the bottom
 * shows the next chunk. A device tap passes the device to the shared view model. "More" opens
 * DeviceMoreFragment with the device as JSON. The toggle calls changeDeviceActivation, and on
 * success the device is relayed through deviceActive. prepareRv runs before setObservers because
 * showGroup uses the adapter.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels.DevicesViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.utils.DevicesAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.fragment_devices.*

/**
 * Third tab of the navigation drawer: the devices of the selected group, shown a page at a time,
 * with a visibility toggle and the actions sheet per device.
 */
class DevicesFragment : Fragment() {

    // Scoped to the activity, so other fragments of that activity see the same selected group and
    // selected device.
    val sharedViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(MainFragmentsSharedViewModel::class.java)
    }

    // Scoped to this fragment, so the paging state lasts as long as the fragment does.
    val viewModel by lazy {
        ViewModelProviders.of(this).get(DevicesViewModel::class.java)
    }

    // Assigned in prepareRv; any use before that throws.
    lateinit var adapter: DevicesAdapter

    companion object {
        /**
         * For example, a group of 45 devices becomes chunks of 20, 20 and 5.
         */
        private const val PAGE_SIZE = 20

        fun newInstance(): DevicesFragment {
            return DevicesFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_devices, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prepareRv()
        setObservers()
    }

    private fun prepareRv() {
        adapter = DevicesAdapter({ device ->
            // Shows the device on the map and closes the drawer.
            sharedViewModel.setSelectedDevice(device)
            sharedViewModel.disableDrawer(true)
        }, { device ->
            DeviceMoreFragment.newInstance(Gson().toJson(device))
                .show(childFragmentManager, "device_more")
        }, { device ->
            viewModel.changeDeviceActivation(device)
        })

        rvDevices.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvDevices.adapter = adapter

        // The next part of the group is added when the list is scrolled to its end.
        rvDevices.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the bottom is reached. This can fire many
                // times in a row, so showNextPart checks the bounds itself.
                if (!recyclerView.canScrollVertically(1)) showNextPart()
            }
        })
    }

    private fun setObservers() {
        sharedViewModel.getSelectedGroup().observe(viewLifecycleOwner, Observer { group ->
            showGroup(group)
        })

        viewModel.errorMessageObserver().observe(viewLifecycleOwner, Observer { message ->
            message?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        })

        // The map adds or removes the device's marker through deviceActive.
        viewModel.successObserver().observe(viewLifecycleOwner, Observer { device ->
            device?.let { sharedViewModel.deviceActive.value = it }
        })
    }

    // Every group emission starts paging again at chunk 0. A null group gives an empty title.
    private fun showGroup(group: DevicesCallResult?) {
        viewModel.setCurrentDevicesGroup(group)
        tvGroupTitle.text = group?.title ?: ""
        val devices = viewModel.getAsNewList(viewModel.getDevicesList())
        viewModel.setChunkedList(devices.chunked(PAGE_SIZE))
        viewModel.setSelectedChunkedListPart(0)
        adapter.submitList(viewModel.getNewChunkedList(0))
    }

    private fun showNextPart() {
        // Example: at position 1 of 3 chunks, next is 2 and 2 < 3, so chunk 2 is shown. At
        // position 2, 3 < 3 fails and nothing happens. A null chunk list counts as size 0.
        val nextPart = viewModel.getChunkedListPosition() + 1
        if (nextPart < viewModel.getChunkedList()?.size ?: 0) {
            viewModel.setSelectedChunkedListPart(nextPart)
            adapter.submitList(viewModel.getNewChunkedList(nextPart))
        }
    }
}
