@file:JvmName("DeviceTailInfoFragmentKt")

package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Resolves a colour resource against this context's theme, using ContextCompat for older API
 * levels.
 */
fun Context.colorFromRes(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}
