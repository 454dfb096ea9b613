/*
 * Shows the rotating device icons in a four-column grid, drawing from the rotating group of the
 * same icon data the plain icons page uses. Both pages take the view model from the host activity,
 * so a tap here writes to the same selection result. onCreateView builds the grid and adapter
 * before onActivityCreated subscribes, which keeps the lateinit adapter set before any list is
 * submitted.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.aldevio.com.gpswoxclientv3.utils.adapters.Decorators.GridSpacingItemDecoration
import android.aldevio.com.gpswoxclientv3.utils.adapters.RotatingIconSelectAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.fragment_rotating_icons.view.*

class RotatingIconsFragment: Fragment() {

    private lateinit var rootView: View
    lateinit var adapter: RotatingIconSelectAdapter
    val viewModel: IconSelectViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IconSelectViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_rotating_icons, container, false)
        setupRc()
        return rootView
    }

    private fun setupRc(){
        // Sends the same map keys as the plain icons page; only the type at KEY_TYPE differs,
        // "rotating" instead of "icon".
        adapter = RotatingIconSelectAdapter { iconId ->
            viewModel.setSelectedIconIdForResult(hashMapOf(IconSelectActivity.KEY_TYPE to "rotating",
                IconSelectActivity.KEY_ID to iconId.toString()
            ))
        }
        rootView.rcRotatingIcons.layoutManager = GridLayoutManager(context,4)
        // The first argument repeats the layout manager's span of 4, so changing the column count
        // means changing both values.
        rootView.rcRotatingIcons.addItemDecoration(GridSpacingItemDecoration(4,50,true))
        rootView.rcRotatingIcons.adapter= adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }

    private fun setObservers(){
        // Logs the currently selected icon id at error level, once per activity creation and
        // before the subscription starts; it has no effect on the list.
        Log.e("iconId", viewModel.getSelectedIconId().toString())
        // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so a
        // recreated view subscribes afresh without a stale observer.
        viewModel.observeIconsInfo().observe(viewLifecycleOwner, Observer {iconsDataModel->
            adapter.submitList(iconsDataModel.deviceIconsGrouped.rotating)
        })
    }
}
