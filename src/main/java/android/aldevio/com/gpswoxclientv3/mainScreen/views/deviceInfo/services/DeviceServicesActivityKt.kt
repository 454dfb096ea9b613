@file:JvmName("DeviceServicesActivityKt")

package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.view.View

/**
 * GONE, unlike INVISIBLE, also frees the view's layout space.
 */
fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}
