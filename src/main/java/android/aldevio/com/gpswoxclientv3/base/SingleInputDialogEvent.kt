/*
 * Events from a single-input dialog: closing it, or submitting the entered text together with its
 * Dialog.
 */
package android.aldevio.com.gpswoxclientv3.base

import android.app.Dialog

sealed class SingleInputDialogEvent {

    object OnCloseClick : SingleInputDialogEvent()

    data class OnSubmitClick(
            val value: String,
            val dialog: Dialog
    ) : SingleInputDialogEvent()
}
