/*
 * A fragment that shows and edits three whole-number thresholds: minimum moving speed, minimum
 * fuel difference and minimum fuel thefts. The values live in an AddEditSharedViewModel scoped to
 * the host activity, so other fragments of that activity read and write the same values. When the
 * activity is created, checkData first fills each field from the view model, then setListeners
 * attaches watchers that send parsed input back. Because the watchers are added after the fields
 * are filled, those initial setText calls do not reach the view model through them.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.smartgpsclient.ctracspv39.R

class DeviceAccuracyInfoFragment :
    Fragment(R.layout.fragment_device_accuracy_info) {

    /**
     * Created on first read and bound to the host activity, so it outlives this fragment's view.
     * It throws NullPointerException if first read while the fragment is detached; here the first
     * read happens in onActivityCreated.
     */
    val sharedViewModel by lazy {
        ViewModelProviders.of(activity ?: throw NullPointerException()).get(
            AddEditSharedViewModel::class.java
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkData()
        setListeners()
    }

    private fun checkData() {
        // A stored 0 counts as unset. For example, a stored 5 shows "5", while a stored 0 is
        // replaced by 1 in both the view model and the field. A negative value is not 0, so it is
        // shown as is.
        if (sharedViewModel.getMinMovingSpeed() != 0) {
            requireView().findViewById<TextInputEditText>(R.id.etMinMovingSpeed).setText(sharedViewModel.getMinMovingSpeed().toString())
        } else {
            sharedViewModel.setMinMovingSpeed(1)
            requireView().findViewById<TextInputEditText>(R.id.etMinMovingSpeed).setText("1")
        }

        // The fuel-difference getter and setter have different names, but they follow the same
        // rule as the speed block: 0 becomes 1.
        if (sharedViewModel.getDeviceMinFuellDiff() != 0) {
            requireView().findViewById<TextInputEditText>(R.id.etMinFuelDiff).setText(sharedViewModel.getDeviceMinFuellDiff().toString())
        } else {
            sharedViewModel.setMinFuelDiff(1)
            requireView().findViewById<TextInputEditText>(R.id.etMinFuelDiff).setText("1")
        }

        if (sharedViewModel.getMinFuelThefts() != 0) {
            requireView().findViewById<TextInputEditText>(R.id.etMinFuelThefts).setText(sharedViewModel.getMinFuelThefts().toString())
        } else {
            sharedViewModel.setMinFuelThefts(1)
            requireView().findViewById<TextInputEditText>(R.id.etMinFuelThefts).setText("1")
        }
    }

    private fun setListeners() {
        // Each watcher fires on every keystroke, so the view model follows the text as it is
        // typed, with no separate save step.
        requireView()
            .findViewById<TextInputEditText>(R.id.etMinMovingSpeed).addTextChangedListener(
                OnTextChangedTextWatcher {
                    // An emptied field, or text that is not a whole number in the Int range such
                    // as "1.5", "-" or "99999999999", keeps the last value in the view model.
                    if (it.isNotEmpty())
                        it.toIntOrNull()?.let { value -> sharedViewModel.setMinMovingSpeed(value) }
                }
            )
        requireView()
            .findViewById<TextInputEditText>(R.id.etMinFuelDiff).addTextChangedListener(
                OnTextChangedTextWatcher {
                    // The same parsing rule as the speed field applies here.
                    if (it.isNotEmpty())
                        it.toIntOrNull()?.let { value -> sharedViewModel.setMinFuelDiff(value) }
                }
            )
        requireView()
            .findViewById<TextInputEditText>(R.id.etMinFuelThefts).addTextChangedListener(
                OnTextChangedTextWatcher {
                    if (it.isNotEmpty())
                        it.toIntOrNull()?.let { value -> sharedViewModel.setMinFuelThefts(value) }
                }
            )

    }
}
