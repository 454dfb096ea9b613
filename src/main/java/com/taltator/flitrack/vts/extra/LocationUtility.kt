package com.taltator.flitrack.vts.extra

import android.content.Context
import android.location.Geocoder
import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.Locale

object LocationUtility {

    /**
     * Address of a position from the device's own Geocoder. Blocking, so call it off the main
     * thread. apiKey is not used: no outside geocoding service is called. When the Geocoder has no
     * answer the coordinates themselves are returned, e.g. "54.68720, 25.27980".
     */
    fun getLocationFromGoogleUsingLatLng(context: Context, lat: Double, lng: Double, apiKey: String): String {
        try {
            if (Geocoder.isPresent()) {
                // Only the best match is asked for; a null or empty answer falls through to the
                // coordinates.
                val addresses = Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)
                val line = addresses?.firstOrNull()?.getAddressLine(0)
                if (!line.isNullOrBlank()) return line
            }
        } catch (e: Exception) {
            // No backend or no network: fall through to the coordinates.
        }
        // Locale.US keeps a dot as the decimal mark whatever the device locale.
        return String.format(Locale.US, "%.5f, %.5f", lat, lng)
    }

    /**
     * Shows fallback at once, then the looked-up address when it arrives. Without a context only the
     * fallback is shown.
     */
    fun setLocationBaseOnLatLng(context: Context?, lat: Double, lng: Double, fallback: String, textView: TextView) {
        // Set before the null check, so the old text is replaced even when no lookup follows.
        textView.text = fallback
        if (context == null) return
        // Runs on Main so the lookup's result can be written to textView.
        GlobalScope.launch(Dispatchers.Main) {
            // The qualified name calls the package-level function of the same name, not this
            // member.
            com.taltator.flitrack.vts.extra.setLocationBaseOnLatLng(context, lat, lng, textView)
        }
    }
}
