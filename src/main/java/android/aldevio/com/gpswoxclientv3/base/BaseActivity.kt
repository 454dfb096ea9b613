/*
 * Base activity that applies the context from LanguageHelper.changeLang to every subclass, owns a
 * loading dialog created in onCreate, and turns Result values into UI. handleSimpleResult maps
 * Loading to showing the dialog, and Success or Failure to hiding it before running the callback
 * or showing a toast. showSingleInputFieldDialog builds a one-field dialog and reports close and
 * submit clicks to the caller as SingleInputDialogEvent values.
 */
package android.aldevio.com.gpswoxclientv3.base

import android.content.Context
import android.aldevio.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.aldevio.com.gpswoxclientv3.widget.LoadingDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.smartgpsclient.ctracspv39.R

open class BaseActivity : AppCompatActivity() {

    /**
     * Set only in onCreate, so showLoading and hideLoading check isInitialized and do nothing if
     * called earlier instead of throwing UninitializedPropertyAccessException.
     */
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLoadingDialog = LoadingDialog(this)
    }

    override fun attachBaseContext(context: Context) {
        // The wrapped context becomes the base before any resources are read, so resource lookups
        // in this activity go through the context LanguageHelper returns.
        super.attachBaseContext(LanguageHelper.changeLang(context))
    }

    fun makeToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showLoading() {
        if (!::mLoadingDialog.isInitialized) return
        // The isShowing check makes repeated Loading results harmless: three Loading results in a
        // row still leave one dialog shown.
        if (!mLoadingDialog.isShowing) mLoadingDialog.show()
    }

    fun hideLoading() {
        if (!::mLoadingDialog.isInitialized) return
        if (mLoadingDialog.isShowing) mLoadingDialog.dismiss()
    }

    /** Simple result checker with only three basic cases => loading, success, failure */
    fun <T>handleSimpleResult(result: Result<T>, callback: (T) -> Unit) {
        // The when covers every subclass of the sealed Result, and the dialog is hidden before the
        // callback or toast runs.
        when(result) {
            is Result.Success -> {
                hideLoading()
                callback(result.data)
            }
            is Result.Failure -> {
                hideLoading()
                // A Throwable with a null localized message produces an empty toast.
                makeToast(result.message.localizedMessage ?: "")
            }
            is Result.Loading -> {
                showLoading()
            }
        }
    }

    /** Simple show Single Input Field for collecting data */
    fun showSingleInputFieldDialog(label: String, fieldHint: String, onSubmitCLickListener: (event: SingleInputDialogEvent) -> Unit) {
        val dialogBuilder = AlertDialog.Builder(this)
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // close icon or whoever holds the dialog.
        dialogBuilder.setCancelable(false)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_single_number_input_field, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()

        val etInput: EditText = dialogView.findViewById(R.id.etInput)
        val btnPositive: Button = dialogView.findViewById(R.id.btnPositive)

        val imgClose: ImageView = dialogView.findViewById(R.id.imgClose)
        val tvTitle: TextView = dialogView.findViewById(R.id.tvTitle)

        tvTitle.text = label
        etInput.hint = fieldHint

        imgClose.setOnClickListener {
            alertDialog.dismiss()
            // The dialog is dismissed before the caller is told, so the caller needs no dialog
            // reference for this event.
            onSubmitCLickListener.invoke(SingleInputDialogEvent.OnCloseClick)
        }

        btnPositive.setOnClickListener {
            val inputText: String = etInput.text.toString()
            // Submit does not dismiss; the dialog travels in the event so the caller can check the
            // text and decide whether to close it.
            onSubmitCLickListener.invoke(SingleInputDialogEvent.OnSubmitClick(inputText, alertDialog))
        }

        alertDialog.show()
    }

}
