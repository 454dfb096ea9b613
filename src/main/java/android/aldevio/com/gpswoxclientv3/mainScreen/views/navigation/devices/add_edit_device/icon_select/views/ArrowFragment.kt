/*
 * Lets the user pick four device arrow colours (moving, stopped, engine idle, offline) from a list
 * supplied by a view model, then save them. The view model is scoped to the host activity, so any
 * fragment that fetches it the same way gets the same instance and its state. Once the activity is
 * created, two LiveData streams drive the screen: the colour list wires the button click handlers,
 * and the arrow info fills the button labels. Each pick opens a selector dialog, sends the
 * lowercased colour to the view model and relabels its button. The save button asks the view model
 * to store what it holds.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.smartgpsclient.ctracspv39.R

import org.jetbrains.anko.selector

class ArrowFragment : Fragment() {

    private lateinit var rootView: View
    /**
     * Resolved on first use, which is in onActivityCreated while the fragment is attached;
     * activity!! would throw if it were read while detached.
     */
    val viewModel: IconSelectViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IconSelectViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_arrow, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner ends updates when the view is destroyed. Each new list
        // emission replaces all five click listeners with ones bound to the new list.
        viewModel.getArrowColorsList().observe(viewLifecycleOwner, Observer { arrowColors ->
            setListeners(arrowColors)
        })
        viewModel.observeArrowInfoFromIntent().observe(viewLifecycleOwner, Observer { arrowsModel ->
            updateButtonsText(arrowsModel)
        })
    }


    /**
     * A null model leaves the labels as set in the layout. Otherwise, an icon_moving of "green" is
     * shown as "(Moving) Green".
     */
    fun updateButtonsText(arrowsColorsModel: ArrowsColorsModel?) {
        if (arrowsColorsModel != null) {

            view!!.findViewById<Button>(R.id.btnColorMoving).text = "(Moving) " + arrowsColorsModel.getIcon_moving().capitalize()
            view!!.findViewById<Button>(R.id.btnColorStopped).text = "(Stopped) " + arrowsColorsModel.getIcon_stopped().capitalize()
            view!!.findViewById<Button>(R.id.btnColorEngineIdle).text = "(Engine Idle) " + arrowsColorsModel.getIcon_engine().capitalize()
            view!!.findViewById<Button>(R.id.btnColorOffline).text = "(Offline) " + arrowsColorsModel.getIcon_offline().capitalize()
        }
    }

    fun setListeners(colors: List<String>) {
        // capitalize changes only the first character, so "light blue" is shown as "Light blue".
        val colorsList = colors.map { color -> color.capitalize() }

        // view!! holds here because this runs from an observer tied to the view's lifecycle.
        view!!.findViewById<Button>(R.id.btnColorMoving)
            .setOnClickListener {
                // The index from the selector points into colorsList. The view model gets the
                // entry in lower case, while the button shows it capitalised, e.g. "red" is
                // stored as "red" and shown as "(Moving) Red".
                requireActivity().selector("Moving Color", colorsList) { dialog, i ->
                    colorsList[i].toLowerCase().let { viewModel.setDeviceMovingColor( it) }
                    view!!.findViewById<Button>(R.id.btnColorMoving).text = "(Moving) " + colorsList[i]
                }
            }

        view!!.findViewById<Button>(R.id.btnColorStopped)
            .setOnClickListener {
                // Same pattern as the moving button, writing the stopped colour.
                requireActivity().selector(
                    "Stopped Color",
                    colorsList
                ) { dialog, i ->
                    colorsList[i].toLowerCase().let { viewModel.setDeviceStoppedColor(it) }
                    view!!.findViewById<Button>(R.id.btnColorStopped).text =
                        "(Stopped) " + colorsList[i]
                }
            }

        view!!.findViewById<Button>(R.id.btnColorEngineIdle)
            .setOnClickListener {
                // Same pattern, writing the engine idle colour.
                requireActivity().selector(
                    "Engine idle Color",
                    colorsList
                ) { dialog, i ->
                    colorsList[i].toLowerCase().let { viewModel.setDeviceEngineIdleColor(it) }
                    view!!.findViewById<Button>(R.id.btnColorEngineIdle).text =
                        "(Engine Idle) " + colorsList[i]
                }
            }

        view!!.findViewById<Button>(R.id.btnColorOffline)
            .setOnClickListener {
                // Same pattern, writing the offline colour.
                requireActivity().selector(
                    "Offline Color",
                    colorsList
                ) { dialog, i ->
                    colorsList[i].toLowerCase().let { viewModel.setDeviceOfflineColor(it) }
                    view!!.findViewById<Button>(R.id.btnColorOffline).text =
                        "(Offline) " + colorsList[i]
                }
            }

        view!!.findViewById<Button>(R.id.btnSaveArrowColorSelect)
            .setOnClickListener {
                // Saving uses only what the view model holds at this moment, so picks made after
                // the tap are not included.
                viewModel.saveArrowsSelections()
            }
    }
}
