/*
 * Shows the event history of whichever device is selected in an activity-wide shared view model,
 * paging more events in on demand. onCreateView must run first, since it inflates rootView and
 * creates the adapter that the observers registered in onActivityCreated rely on. Each device
 * selection sets the title, attaches paging listeners and asks DeviceEventsViewModel for that
 * device's events, whose list and error LiveData then drive the RecyclerView, loader and empty
 * label.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceEvents

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceEvents.viewmodelRepository.DeviceEventsViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.adapters.NotificationsAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.smartgpsclient.ctracspv39.R

class DeviceEventsFragment : Fragment(){
    /**
     * Scoped to the host activity, so sibling fragments using the same class share the selected
     * device; first access needs the fragment attached, or activity!! throws.
     */
    val sharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
    }

    /**
     * Scoped to this fragment, so paging state lives only as long as it does.
     */
    val viewModel: DeviceEventsViewModel by lazy{
        ViewModelProviders.of(this).get(DeviceEventsViewModel::class.java)
    }

    /**
     * Assigned in prepareRv; the list observer submits into it.
     */
    lateinit var eventsAdapter: NotificationsAdapter

    lateinit var rootView: View

    companion object{
        fun newInstance(): DeviceEventsFragment{
            return DeviceEventsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.device_events_fragment, container, false)

        prepareRv()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }

    private fun prepareRv(){
        // The item callback is empty, so tapping an event does nothing here.
        eventsAdapter = NotificationsAdapter {  }
        rootView.findViewById<RecyclerView>(R.id.rcDeviceEvents).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rcDeviceEvents).adapter = eventsAdapter
    }

    private fun setObservers() {
        // A null device or id 0 hides the bottom navigation and loads nothing; any other device
        // gets its title, listeners and an events request.
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, Observer {
            if(it == null || it.id == 0) sharedViewModel.showBottomNavigation(false)
            else {
                setDeviceTitle(it)
                setListeners(it)
                viewModel.getDeviceEvents(it.id)
            }
        })

        viewModel.observeErrorMessage().observe(this, Observer {
            // This exact string is replaced with the generic localized error; any other message is
            // shown verbatim.
            if(it == "response_just_error"){
                Toast.makeText(requireActivity(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
            }else Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })

        viewModel.observeDeviceEventsList().observe(this, Observer {
            // The loader is hidden on every emission, even an empty one.
            rootView.findViewById<ProgressBar>(R.id.pbEventLoader).visibility = View.GONE
            if(it != null && it.size > 0){
                Log.e("lis", "submited list, size ${it.size}")
                rootView.findViewById<TextView>(R.id.tvNoEvents).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.pbEventLoader).visibility = View.GONE
                eventsAdapter.submitList(it)
            }else {
                Log.e("lis", "submited list null")
                rootView.findViewById<TextView>(R.id.tvNoEvents).visibility = View.VISIBLE
            }
        })
    }

    fun setListeners(device: Device){

        // This button requests the next page, as reaching the bottom of the list does.
        rootView.findViewById<FloatingActionButton>(R.id.fabMoreEvents).setOnClickListener {
            if (!viewModel.isLoadingNewEvents()) viewModel.getNextPage()
        }

        // Requests the next page once the list is scrolled to the very bottom
        rootView.findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer).viewTreeObserver.addOnScrollChangedListener {
            val view = rootView.findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer)
            // Pixels left below the viewport: the last child's bottom minus (visible height +
            // scroll offset). Example: bottom 2000, height 800, scrollY 1200 gives 0, meaning
            // fully scrolled.
            val diff = (rootView.findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer).getChildAt(view.childCount - 1) as View).bottom - (rootView.findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer).height + rootView.findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer).scrollY)

            if(diff == 0){
                // Scroll callbacks fire repeatedly at the bottom, so this check keeps a page load
                // from being requested again while one is running.
                if (!viewModel.isLoadingNewEvents()) {
                    viewModel.getNextPage()
                    rootView.findViewById<ProgressBar>(R.id.pbEventLoader).visibility = View.VISIBLE
                }
            }
        }
    }

    fun setDeviceTitle(device: Device) {
        // Combines the device name with the localized events label.
        rootView.findViewById<TextView>(R.id.tvDeviceNameEvents).text = "${device.name} ${getString(R.string.events)}"
    }
}
