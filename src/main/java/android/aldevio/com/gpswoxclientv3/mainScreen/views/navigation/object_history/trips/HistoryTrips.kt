/*
 * Lists the trips held by the shared HistoryViewModel and opens a TripInfoDialog for the trip that
 * is tapped. Each emission of mTripList is passed to the adapter. A click first stores the tapped
 * trip in mSelectedTrip and then shows the dialog, so the selection is set before the dialog
 * appears.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.trips

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryViewModel
import android.aldevio.com.gpswoxclientv3.models.history.Trip
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import java.util.ArrayList

class HistoryTrips : Fragment(R.layout.fragment_history_trips) {

    lateinit var adapter: HistoryTripAdapter

    private val mSharedViewModel: HistoryViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is created before the observer is registered, because observerTrip uses this
        // lateinit field and would throw if it were unset.
        adapter = HistoryTripAdapter(requireContext())

        val rv = requireView().findViewById<RecyclerView>(R.id.rvTrips)
        rv.adapter = adapter

        mSharedViewModel.mTripList.observe(viewLifecycleOwner) { observerTrip(it) }

        adapter.onItemClick = {
            mSharedViewModel.mSelectedTrip.value = it.item
            TripInfoDialog().show(childFragmentManager, "TripInfo")
        }



    }

    /**
     * A null list is ignored, and a non-null one is handed to the adapter's addAll.
     */
    private fun observerTrip(data: ArrayList<Trip>?) {
        if (data != null) {
            adapter.addAll(data)
        }
    }


}
