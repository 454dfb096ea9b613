/*
 * Extension that recolours a Snackbar's background and message text, returning the same Snackbar
 * for chaining.
 */
package android.aldevio.com.gpswoxclientv3.utils.custom_props

import android.widget.TextView

import androidx.navigation.ui.R

import com.google.android.material.snackbar.Snackbar

fun Snackbar.withColor(backgroundColor: Int, textColor: Int): Snackbar {
    view.setBackgroundColor(backgroundColor)
    view.findViewById<TextView>(R.id.snackbar_text).setTextColor(textColor)
    return this
}
