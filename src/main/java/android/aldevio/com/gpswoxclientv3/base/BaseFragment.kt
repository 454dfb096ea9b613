package android.aldevio.com.gpswoxclientv3.base

import android.aldevio.com.gpswoxclientv3.widget.LoadingDialog
import android.widget.Toast

import androidx.fragment.app.Fragment

/** The fragment side of BaseActivity: a loading dialog and toasts. */
open class BaseFragment : Fragment() {

    private var mLoadingDialog: LoadingDialog? = null

    fun makeToast(message: String?) {
        // A null message shows nothing.
        if (message == null) return
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showLoading() {
        // The dialog is built on first use and then reused; the isShowing check keeps repeated
        // calls from showing it twice.
        val dialog = mLoadingDialog ?: LoadingDialog(requireContext()).also { mLoadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        mLoadingDialog?.let { if (it.isShowing) it.dismiss() }
    }
}
