package com.taltator.flitrack.vts.extra

import android.content.Context
import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up the address in the background, then shows it on the main thread.
suspend fun setLocationBaseOnLatLng(
    context: Context,
    latitude: Double,
    longitude: Double,
    textView: TextView
) {
    var address: String?

    address = withContext(Dispatchers.Default)
    {
        // Runs on Dispatchers.Default so the lookup stays off the main thread.
        LocationUtility.getLocationFromGoogleUsingLatLng(context, latitude, longitude, "")
    }

    // TextView may only be touched on the main thread; a null address is shown as empty text.
    withContext(Dispatchers.Main) {
        textView.text = address
    }

}
