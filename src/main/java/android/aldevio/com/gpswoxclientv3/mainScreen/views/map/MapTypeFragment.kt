/*
 * Bottom sheet with two horizontal image lists, one for picking the map type and one for toggling
 * map utilities, both backed by the activity-scoped MainFragmentsSharedViewModel. The view is
 * built and the utilities adapter attached in onCreateView. The list observers are registered in
 * onActivityCreated, which relies on mView and utilitiesAdapter already being set. Taps are
 * forwarded to setMapType or updateUtilitiesSelections.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.map

import android.content.Context
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.utils.adapters.MultiSelectImagesAdapter
import android.aldevio.com.gpswoxclientv3.utils.adapters.SelectableImageAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.HORIZONTAL

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.smartgpsclient.ctracspv39.R

class MapTypeFragment : BottomSheetDialogFragment() {
    companion object {

        fun newInstance(): MapTypeFragment = MapTypeFragment()


        val TAG = MapTypeFragment::class.java.simpleName
    }

    /**
     * Resolved on first use from the hosting activity, so it is the same instance other fragments
     * of that activity get; touching it while detached throws at activity!!.
     */
    val mMainFragmentsSharedViewModel: MainFragmentsSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
    }

    lateinit var mView: View
    lateinit var utilitiesAdapter: MultiSelectImagesAdapter
    private var mContext: Context? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_map_type, container, false)
        mContext = context
        mView.findViewById<RecyclerView>(R.id.rcMapType).layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        mView.findViewById<RecyclerView>(R.id.rcUtilities).layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // Must run before the adapter is attached below and before onActivityCreated submits lists
        // to it, since utilitiesAdapter is lateinit.
        setupUtilitiesAdapter()
        Log.e(TAG, "mapTypeFragment")
        mView.findViewById<RecyclerView>(R.id.rcUtilities).adapter = utilitiesAdapter
        return mView
    }

    private fun setupUtilitiesAdapter() {
        utilitiesAdapter = MultiSelectImagesAdapter { selectedItem ->
            Log.e(TAG, "selectedItem: " + selectedItem.imageId)
            mMainFragmentsSharedViewModel.updateUtilitiesSelections(selectedItem)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each emitted map-type list gets a new adapter rather than updating the existing one.
        mMainFragmentsSharedViewModel.getMapTypesList().observe(this, Observer {
            mView.findViewById<RecyclerView>(R.id.rcMapType).adapter = SelectableImageAdapter(it) { selectedItem ->
                mMainFragmentsSharedViewModel.setMapType(selectedItem.type)
            }
        })


        mMainFragmentsSharedViewModel.getMapUtilitiesList().observe(this, Observer {

            // Each emission is preceded by an empty submission, so the adapter is emptied before
            // it receives the new list.
            utilitiesAdapter.submitList(null)
            utilitiesAdapter.submitList(it)
        })
    }
}
