package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.app.Dialog

interface InputDialogListener {
    /** itemText is what the user typed; the listener decides whether to dismiss the dialog. */
    fun onPositiveButtonClick(dialog: Dialog, itemText: String)

    /**
     * The listener receives the dialog so that it can dismiss it.
     */
    fun onNegativeButtonClick(dialog: Dialog)
}
