package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments.OnTextChangedTextWatcher
import android.widget.EditText

/** Calls block with the whole new text on every change. */
fun EditText.onTextChange(block: (String) -> Unit) {
    // Each call adds another watcher. Earlier watchers stay attached and also fire.
    addTextChangedListener(OnTextChangedTextWatcher(block))
}
