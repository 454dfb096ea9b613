package android.aldevio.com.gpswoxclientv3.utils.map

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

object MarkerAnimator {

    private const val FRAME_MS = 16L

    /**
     * Moves the marker in a straight line from where it is to finalPosition over durationMs, on the
     * main thread. With hideMarker the marker is hidden when it arrives, else it stays shown.
     */
    fun animateMarkerTo(marker: Marker, finalPosition: LatLng, durationMs: Int, hideMarker: Boolean) {
        // A Marker may only be changed on the main thread, so every frame is posted there,
        // whichever thread calls this.
        val handler = Handler(Looper.getMainLooper())
        val start = SystemClock.uptimeMillis()
        val startPosition = marker.position
        val interpolator = LinearInterpolator()

        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // A durationMs of 0 or less jumps to the end on the first frame instead of
                // dividing by zero. The cap makes the last frame land exactly on finalPosition.
                val t = interpolator.getInterpolation(
                    if (durationMs <= 0) 1f else (elapsed.toFloat() / durationMs).coerceAtMost(1f)
                )
                marker.position = LatLng(
                    startPosition.latitude + (finalPosition.latitude - startPosition.latitude) * t,
                    startPosition.longitude + (finalPosition.longitude - startPosition.longitude) * t
                )
                if (t < 1f) {
                    // About 60 frames a second. The chain stops by itself once t reaches 1.
                    handler.postDelayed(this, FRAME_MS)
                } else {
                    marker.isVisible = !hideMarker
                }
            }
        })
    }
}
