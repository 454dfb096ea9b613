/*
 * Builds the app's two kinds of user feedback: a custom text-input dialog and a status-coloured
 * Snackbar. showInputDialog inflates R.layout.dialog_text_input, fills the title, subtitle, input
 * and button labels, and wires the buttons. The positive button passes the dialog and the typed
 * text to an InputDialogListener. The negative one only dismisses. notifyUserInView picks the
 * Snackbar colours from an HTTP-style status code.
 */
package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.aldevio.com.gpswoxclientv3.utils.custom_props.withColor
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.smartgpsclient.ctracspv39.R

object DialogsHelper {

    fun showInputDialog(context: Context, title: String, subtitle: String, positiveButtonText: String, negativeButtonText: String,
        inputTextString: String, inputDialogListener: InputDialogListener
    ) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_text_input)
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val txtTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        txtTitle.text = title

        val tvSubtitle = dialog.findViewById<TextView>(R.id.tvSubtitle)
        tvSubtitle.text = subtitle

        val etInput = dialog.findViewById<EditText>(R.id.etInput)
        etInput.setText(inputTextString)

        val btnPositive = dialog.findViewById<Button>(R.id.btnPositive)
        btnPositive.text = positiveButtonText

        val tvNegative = dialog.findViewById<TextView>(R.id.tvNegative)
        tvNegative.text = negativeButtonText


        // This does not dismiss the dialog, so the listener must call dismiss on the dialog it
        // receives, for example after checking the text.
        dialog.findViewById<Button>(R.id.btnPositive).setOnClickListener{
            inputDialogListener.onPositiveButtonClick(dialog, etInput.text.toString())
        }

        dialog.findViewById<TextView>(R.id.tvNegative).setOnClickListener(NegativeButtonClickListener(dialog))

        dialog.show()
    }

    /**
     * Holds the dialog so the negative view can close it without any listener code from the
     * caller.
     */
    private class NegativeButtonClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(p0: View?) {
            dialog.dismiss()
        }
    }

    fun notifyUserInView(context: Context?, statusCode: Int, view: View?, message: String) {

        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here. The isFinishing check skips the Snackbar once the activity is closing.
        if (context != null && view != null && !(context as Activity).isFinishing) {

            // A status of 200 pairs R.color.primary with white, and 500 pairs material_red400 with
            // white. Any other code, such as 404, gets the default Snackbar styling.
            when (statusCode) {
                200 -> {

                    val snackbar = Snackbar.make(
                        view, message,
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.withColor(
                        ContextCompat.getColor(context, R.color.primary),
                        ContextCompat.getColor(context, R.color.white)
                    ).show()
                }
                500 -> {
                    Snackbar.make(
                        view, message,
                        Snackbar.LENGTH_SHORT
                    )
                        .withColor(
                            ContextCompat.getColor(context, R.color.material_red400),
                            ContextCompat.getColor(context, R.color.white)
                        )
                        .show()
                }
                else -> {
                    Snackbar.make(
                        view, message,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
