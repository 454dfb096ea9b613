/*
 * Turns TextWatcher into a single callback that receives the new text as a String on each change
 * and skips null text.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.text.Editable
import android.text.TextWatcher

class OnTextChangedTextWatcher(val onTextChanged: (String) -> Unit) : TextWatcher {
    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        charSequence?.toString()?.let(onTextChanged)
    }

    override fun afterTextChanged(editable: Editable?) {}

    override fun beforeTextChanged(
        charSequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

}
