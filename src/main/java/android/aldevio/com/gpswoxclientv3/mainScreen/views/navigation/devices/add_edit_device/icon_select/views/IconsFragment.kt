/*
 * Shows the plain device icons in a four-column grid and reports a tapped icon back through a view
 * model shared with the host activity. onCreateView inflates the layout and wires the grid and
 * adapter, then onActivityCreated subscribes to the icon data, so the adapter exists before the
 * first list arrives. Each emission replaces the adapter's list with the grouped plain icons, and
 * each tap sends the view model a map of type "icon" and the id as a string.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.aldevio.com.gpswoxclientv3.utils.adapters.Decorators.GridSpacingItemDecoration
import android.aldevio.com.gpswoxclientv3.utils.adapters.IconSelectAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.fragment_icons.view.*

class IconsFragment: Fragment() {

    private lateinit var rootView: View
    lateinit var adapter: IconSelectAdapter
    // Scoped to the activity rather than the fragment, so this page and the rotating icons page
    // use the same instance. The lazy lookup runs on first use and throws if the fragment is
    // detached at that moment.
    val viewModel: IconSelectViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IconSelectViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_icons, container, false)
        setupRc()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }

    private fun setupRc(){
        adapter = IconSelectAdapter { iconId ->
            viewModel.setSelectedIconIdForResult(hashMapOf(IconSelectActivity.KEY_TYPE to "icon",
                IconSelectActivity.KEY_ID to iconId.toString()
            ))
        }
        rootView.rcIcons.layoutManager = GridLayoutManager(context,4)
        rootView.rcIcons.addItemDecoration(GridSpacingItemDecoration(4,50,true))
        rootView.rcIcons.adapter= adapter
    }

    private fun setObservers(){
        viewModel.observeIconsInfo().observe(viewLifecycleOwner, Observer {iconsDataModel->
            adapter.submitList(iconsDataModel.deviceIconsGrouped.icon)
        })
    }

}
