package android.aldevio.com.gpswoxclientv3.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog

/**
 * Non-cancelable spinner shown over the screen while a request runs; the window is transparent,
 * so only the spinner shows.
 */
class LoadingDialog(context: Context) : AppCompatDialog(context) {

    init {
        // Back and outside taps cannot close it, so whoever shows it must dismiss it when the
        // request ends.
        setCancelable(false)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
