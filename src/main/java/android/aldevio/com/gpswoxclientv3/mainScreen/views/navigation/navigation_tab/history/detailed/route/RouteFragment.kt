/*
 * Shows a vertical timeline of history items, fed by an activity-scoped HistoryDetailsViewModel.
 * onCreateView inflates the layout and builds the adapter, and onActivityCreated then subscribes
 * to the view model's timeline items. Each emitted list goes to the adapter, and tapping an item
 * records it in the view model and then opens the history map.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.route

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.aldevio.com.gpswoxclientv3.utils.adapters.HistoryTimelineAdapter
import android.aldevio.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.fragment_route.view.*

class RouteFragment : Fragment(){
    private lateinit var rootView: View
    lateinit var adapter: HistoryTimelineAdapter


    override fun onCreateView(
        inflater: LayoutInflater,  container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_route, container, false)
        initRc()
        return rootView
    }

    private fun initRc(){
        // The adapter must exist before onActivityCreated runs, because the observer there submits
        // lists straight to it.
        adapter= HistoryTimelineAdapter(
            {selected->
                sharedViewModel.selectedRouteItem(selected)
                // The selection is stored in the shared view model before navigation starts.
                findNavController().navigate(R.id.historyMapFragment)
            },LanguageHelper.changeLang(context),

        )
        rootView.rcHistoryTimeline.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.rcHistoryTimeline.adapter= adapter

    }
    // The view model is scoped to the host activity, so other fragments of that activity get the
    // same instance. activity!! throws if this is first read while the fragment is detached.
    val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }
    private fun setObservers(){
        // Observing with viewLifecycleOwner ends the subscription when this fragment's view is
        // destroyed.
        sharedViewModel.observeItemsForTimeline(). observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)

        })
    }

}
