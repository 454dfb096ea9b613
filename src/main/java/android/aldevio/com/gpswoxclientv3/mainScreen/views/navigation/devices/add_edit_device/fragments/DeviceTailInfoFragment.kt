/*
 * A fragment that edits a device's tail color and tail length, both held in the activity-scoped
 * AddEditSharedViewModel. onViewCreated resolves the app's primary color before onActivityCreated
 * runs. checkData then uses that color as the fallback tail color, and the color picker uses it as
 * its starting point. checkData fills the button label, the color swatch and the length field from
 * the view model before setListeners attaches the length watcher and the button click handler.
 * Typed lengths are checked against a decimal pattern and cut down to an Int. A picked color is
 * stored as "#" followed by its hex digits.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.pes.androidmaterialcolorpickerdialog.ColorPicker
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback
import com.smartgpsclient.ctracspv39.R

class DeviceTailInfoFragment : Fragment(R.layout.fragment_device_tail_info) {

    val sharedViewModel by lazy {
        ViewModelProviders.of(activity ?: throw NullPointerException()).get(
            AddEditSharedViewModel::class.java
        )
    }

    /**
     * Stays 0 until onViewCreated sets it, so checkData and the picker depend on that callback
     * having run.
     */
    var primaryColor: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Blue as predefined color
        primaryColor = context?.let { it.colorFromRes(R.color.primary) } ?: Color.BLUE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkData()
        setListeners()
    }

    private fun checkData() {
        // Only a string that checkColor accepts is passed to Color.parseColor. Any other string,
        // including an unset one, is replaced by the primary color.
        if (sharedViewModel.checkColor(sharedViewModel.getTailColor())) {
            setTextOnButton(sharedViewModel.getTailColor())
            requireView().findViewById<TextView>(R.id.colorShowContainer)
                .setBackgroundColor(Color.parseColor(sharedViewModel.getTailColor()))
        }else{
            // The button text and the stored value both get a "#" prefix. For example
            // 0xFF2196F3 becomes "#ff2196f3", with the alpha byte kept.
            setTextOnButton("#${Integer.toHexString(primaryColor)}")
            sharedViewModel.setTailColor("#${Integer.toHexString(primaryColor)}")
            requireView().findViewById<TextView>(R.id.colorShowContainer)
                .setBackgroundColor(primaryColor)
        }

        // The field shows the stored length, and a stored 0 shows "0".
        if (sharedViewModel.getTailLength() != 0) {
            requireView().findViewById<TextInputEditText>(R.id.etTailLength)
                .setText(sharedViewModel.getTailLength().toString())
        } else {
            sharedViewModel.setTailLength(0)
            requireView().findViewById<TextInputEditText>(R.id.etTailLength)
                .setText("0")
        }
    }

    /**
     * The label is the tail_color string followed by a space and txt.
     */
    fun setTextOnButton(txt: String) {
        requireView().findViewById<Button>(R.id.btnTailColor).text =
            getString(R.string.tail_color) + " $txt"
    }

    private fun setListeners() {
        // The pattern must match the whole text: digits with an optional fraction. For example,
        // "12.7" matches, while "12.", ".5" and "-3" do not.
        val numberRegex = "[0-9]+(\\.[0-9]+)?".toRegex()
        requireView().findViewById<TextInputEditText>(R.id.etTailLength).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // An empty field returns with no toast and leaves the last stored length in
                    // place.
                    if (p0 == null || p0.isEmpty()) return
                    if (p0.matches(numberRegex)) {
                        // The fraction is cut off, so "12.7" is stored as 12. A very long digit
                        // string saturates at Int.MAX_VALUE through Double.toInt.
                        sharedViewModel.setTailLength(p0.toString().toDouble().toInt())
                    } else {
                        Toast.makeText(requireActivity(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )

        requireView().findViewById<Button>(R.id.btnTailColor).setOnClickListener {
            // The picker starts from the red, green and blue bytes of primaryColor, without alpha.
            // For example, 0xFF2196F3 gives 33, 150 and 243. It starts there on every click, not
            // from the last color picked.
            val colorPicker = ColorPicker(
                activity ?: throw NullPointerException(),
                (primaryColor shr 16) and 0xFF,
                (primaryColor shr 8) and 0xFF, primaryColor and 0xFF
            )
            colorPicker.enableAutoClose()
            colorPicker.setCallback(object : ColorPickerCallback {
                override fun onColorChosen(color: Int) {
                    setTextOnButton(Integer.toHexString(color))
                    // Integer.toHexString drops leading zeros, so the stored string has eight
                    // digits only when the top byte is nonzero.
                    sharedViewModel.setTailColor("#${Integer.toHexString(color)}")
                    requireView().findViewById<TextView>(R.id.colorShowContainer)
                        .setBackgroundColor(color)
                }
            })

            colorPicker.show()
        }
    }

}

/**
 * Resolves a color resource id to an ARGB int through ContextCompat.getColor, which applies this
 * context's theme on newer platform versions.
 */
fun Context.colorFromRes(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}
