/*
 * A dialog reporting a successful update that closes only through its OK button. Whichever
 * constructor is used, the init block sets the layout and wires the button once the superclass is
 * built.
 */
package android.aldevio.com.gpswoxclientv3.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import com.smartgpsclient.ctracspv39.R

class UpdateSuccessDialog : AppCompatDialog {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, theme: Int) : super(context, theme)

    protected constructor(
        context: Context?,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    init {
        // Back presses and taps outside the dialog do not close it.
        setCancelable(false)
        setContentView(R.layout.dialog_updated_successfully)
        findViewById<AppCompatButton>(R.id.btnOk)!!
            .setOnClickListener { dismiss() }
    }
}
