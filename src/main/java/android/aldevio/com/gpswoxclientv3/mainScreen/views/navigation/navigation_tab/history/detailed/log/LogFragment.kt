/*
 * Shows a device's history log as a scrolling list with a summary card, sharing
 * HistoryDetailsViewModel with the host activity. onCreateView inflates the layout and wires up
 * the list and the scroll listener, and the observers attached later feed message lists into the
 * adapter and summary values into the card. Reaching the bottom of the scroll view asks the view
 * model for messages unless it reports loading. Tapping a row stores it in the shared model and
 * opens a detail dialog.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.utils.adapters.DataLogAdapter
import android.aldevio.com.gpswoxclientv3.models.history.historyMessages.Data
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

import kotlinx.android.synthetic.main.fragment_log.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LogFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var rcAdapter: DataLogAdapter

    /**
     * Scoped to the activity, so sibling fragments get the same view model instance; activity!!
     * throws if this is first read while detached.
     */
    val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_log, container, false)
        prepareRc()
        setupListeners()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }

    private fun setupListeners() {
        rootView.nsvLogContainer.viewTreeObserver.addOnScrollChangedListener {
            val view =
                rootView.nsvLogContainer.getChildAt(rootView.nsvLogContainer.childCount - 1) as View
            // Zero only when the viewport's bottom edge meets the last child's bottom, e.g. child
            // bottom 2400 with height 800 and scrollY 1600.
            val diff: Int = view.bottom - (rootView.nsvLogContainer.height + rootView.nsvLogContainer.scrollY)

            // The isLoading check skips new requests while scroll events keep firing at the bottom
            // during a fetch.
            if (diff == 0 && !sharedViewModel.isLoading) {
                // Scrolled to the bottom: load the next page of messages
                rootView.pbLoading.visibility = View.VISIBLE
                sharedViewModel.fetchDeviceMessages()
            }
        }
    }

    private fun prepareRc() {
        rcAdapter = DataLogAdapter { selectedData: Data ->
            if (!sharedViewModel.logClicked) {
                // Set before the dialog opens so that further taps do nothing while this flag
                // stays true.
                sharedViewModel.logClicked = true
                sharedViewModel.setSelectedLog(selectedData)
                // Returns from the click lambda without showing anything when no fragment manager
                // is available.
                LogDialogFragment.newInstance()
                    .show(fragmentManager?.beginTransaction() ?: return@DataLogAdapter, "detailedLog")
            }
        }

        rootView.rcLog.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootView.rcLog.adapter = rcAdapter
    }

    private fun setObservers() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed even if the
        // fragment lives on.
        sharedViewModel.observeHistoryMessagesData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                doAsync {
                    // Entries whose time is an empty string are dropped before display; filtering
                    // runs off the main thread because the list can be long, then the result is
                    // posted back to the UI thread, where the view may be gone by then.
                    val filteredList = it.filter { data -> data.time != "" }
                    uiThread {
                        rcAdapter.submitList(filteredList)
                        view?.pbLoading?.visibility = View.GONE
                    }
                }
            }
        })

        sharedViewModel.observeHistoryResponse().observe(viewLifecycleOwner, Observer {
           if (it != null) setCardInfo(it)
        })

    }

    fun setCardInfo(historyResponse: HistoryResponse) {
        rootView.tvDistanceSum.text = historyResponse.distanceSum
        rootView.tvTopSpeed.text = historyResponse.topSpeed
        rootView.tvMoveDuration.text = historyResponse.moveDuration
        rootView.tvStopDuration.text = historyResponse.stopDuration
        // fuelConsumption can be null, in which case the field shows empty text.
        rootView.tvFuelConsumption.text = historyResponse.fuelConsumption ?: ""
    }


}
