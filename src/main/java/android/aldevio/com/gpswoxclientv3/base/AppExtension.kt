package android.aldevio.com.gpswoxclientv3.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import com.google.android.gms.maps.model.LatLng

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashSet
import java.util.Locale

import org.json.JSONObject

/** It add simplicity to inflate views */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/** It sets a click listener on the view */
fun View.singleClick(view: View.() -> Unit) {
    this.setOnClickListener { view(it) }
}

/** It add shortcut for visibility instead View.GONE or View.INVISIBLE*/
fun View.setVisibility(isShow: Boolean) {
    if (isShow) visibility = View.VISIBLE
    else visibility = View.INVISIBLE
}

/** It calculate radius lat lng points */
fun LatLng.getAllPoints(radius: Double): ArrayList<LatLng> {
    val points = ArrayList<LatLng>()

    // Angles go to radians for sin/cos; the result is turned back to degrees when each point is
    // built.
    val centerLat: Double = this.latitude * Math.PI / 180
    val centerLng: Double = this.longitude * Math.PI / 180

    var i = 0.0
    // Steps of 0.1 rad from 0 through 2π give 63 points (0.0 to 6.2), so the ring does not quite
    // close on its first point.
    while (i <= 2 * Math.PI) {
        // 6378100 is Earth's radius in metres, so radius is in metres; 1000 m gives about 0.000157
        // rad, about 0.009 degrees.
        val x = radius / 6378100.0 * Math.sin(i) + centerLat
        // Dividing by cos(latitude) widens the longitude step because meridians converge, so the
        // ring keeps its shape away from the equator; near a pole the divisor nears zero.
        val y = radius / 6378100.0 * Math.cos(i) / Math.cos(centerLat) + centerLng
        points.add(LatLng(x * 180 / Math.PI, y * 180 / Math.PI))
        i += 0.1
    }

    return points
}

/** It converts LatLng to JSONObject */
fun LatLng.toJSON(): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.put("lat", latitude)
    jsonObject.put("lng", longitude)
    return jsonObject
}

/** When set switch checked listener, it also trigger event, and it creates infinite loop, to prevent this, you just have to use this function, instead "setOnCheckedChangeListener" */
fun SwitchCompat.checkChangeWithNoEvent(isChecked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
    // The listener is detached before the state changes, so this call never fires it; it is
    // reattached afterwards.
    setOnCheckedChangeListener(null)
    this.isChecked = isChecked
    setOnCheckedChangeListener(listener)
}

@JvmOverloads
fun View.blink(duration: Long = 500) {
    val animation = AlphaAnimation(0.0f, 1.0f)
    animation.duration = duration
    animation.startOffset = 20
    animation.repeatMode = Animation.REVERSE
    // The blink repeats until the view's animation is cleared or replaced.
    animation.repeatCount = Animation.INFINITE
    startAnimation(animation)
}

fun<T, K : Any?> Iterable<T>.multiDistinctBy(vararg selectors : (T) -> K?) : List<T> {

    // At least one selector is required; an empty call throws IllegalArgumentException.
    require(selectors.isNotEmpty())

    // The key is the list of the selected values, so only elements whose selected values are all equal
    // are treated as duplicates.
    val commulativeSelector = { element: T ->
        selectors.map { func -> func(element) }
    }

    val set  = HashSet<List<K?>>()
    val list = ArrayList<T>()

    forEach { element ->
        val key = commulativeSelector(element)
        // The first element seen for a key is kept, and input order is preserved.
        if (set.add(key)) list += element
    }

    return list

}

/** It returns start date of calendar */
fun Calendar.startOfDayMillis() : Long {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)

    // Milliseconds are not reset, and the receiver Calendar itself is changed.
    return this.timeInMillis
}

/** It returns end date of calendar */
fun Calendar.endOfDayMillis(): Long {
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)

    // Milliseconds are kept as they were, so the value can fall before 23:59:59.999; the receiver
    // is changed.
    return this.timeInMillis
}

/** It converts milliseconds to time value */
fun Long.getTimeFromMillis(): String {
    return SimpleDateFormat("HH:mm", Locale.getDefault()).format(this)
}
