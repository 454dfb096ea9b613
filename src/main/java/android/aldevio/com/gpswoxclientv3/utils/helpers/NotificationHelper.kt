/*
 * Turns notification events into Google Maps marker icons and styled text for display.
 * getNotificationDescription builds a sentence from an Event's device name and message, then adds
 * a reverse-geocoded address or a speed depending on the event type. getRightColor supplies the
 * color for the device name, and getRightDrawable picks an icon resource from the same type
 * strings. The two bitmap methods turn drawable resources into BitmapDescriptor objects. The
 * object keeps no state, so its methods can be called in any order.
 */
package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.utils.custom_props.bold
import android.aldevio.com.gpswoxclientv3.utils.custom_props.color
import android.aldevio.com.gpswoxclientv3.utils.custom_props.plus
import android.aldevio.com.gpswoxclientv3.utils.custom_props.spannable
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.smartgpsclient.ctracspv39.R

object NotificationHelper {

    /**
     * Loads the resource as a BitmapDrawable and scales its pixels to a fixed 150 by 150 bitmap,
     * so every marker has the same size whatever the source size. The resource must be a bitmap
     * image, because the cast fails for other drawable kinds.
     */
    fun getNotificationBitmapDescripor(context: Context?, id: Int): BitmapDescriptor {

        val bitmap = context?.let {ContextCompat.getDrawable(it, id) } as BitmapDrawable

        // Passing false turns off bilinear filtering, so the scaled pixels are not smoothed.
        val resized = Bitmap.createScaledBitmap(bitmap.bitmap, 150, 150, false)

        return BitmapDescriptorFactory.fromBitmap(resized)
    }

    /**
     * Layers two drawables on one bitmap: the ic_close_black background sets the canvas size, and
     * the drawable named by id is painted over it.
     */
    private fun bitmapDescriptorFromVector(context: Context, id: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_close_black)
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val vectorDrawable = ContextCompat.getDrawable(context, id)
        // The overlay is shifted 40 px right and 20 px down. For example, a 24x24 overlay covers x
        // 40..64 and y 20..44, and any part beyond the background's size is clipped by the canvas.
        vectorDrawable!!.setBounds(
            40,
            20,
            vectorDrawable.intrinsicWidth + 40,
            vectorDrawable.intrinsicHeight + 20
        )
        val bitmap =
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        // The background is drawn first so that the overlay stays visible above it.
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    /**
     * With no type, returns the plain message and address. Otherwise joins the bold colored device
     * name, the bold message and R.string.event. Zone, stop and expiry events then get a bold
     * address, and overspeed gets a bold speed.
     */
    fun getNotificationDescription(context: Context, eventSelf: Event): CharSequence {

        val type = eventSelf.type ?: return eventSelf.message + "  " + eventSelf.address

        val deviceName = eventSelf.device_name
        val message = eventSelf.message

        // Resolved once and applied only to the device name span.
        val rightColor = getRightColor(context)

        // The imported plus operator is what lets the + chains below join these spans with plain
        // strings.
        val stringName = spannable { bold(color(rightColor, deviceName)) }
        val event = spannable { bold(message) }

        val noAddress = "No address available"

        when (type) {

            "zone_in" -> {

                val latitude = eventSelf.latitude
                val longitude = eventSelf.longitude
                // Reverse geocoding runs only when both coordinates are present, converted to
                // Double for LatLng; otherwise the fixed noAddress text is shown.
                val address = if (latitude != null && longitude != null) LocationHelper.getAddress(context, LatLng(latitude.toDouble(), longitude.toDouble())) else noAddress
                val eventSpannable = spannable { bold(address) }
                return stringName + " " + "Atenção" + " " + event + " " + context.getString(R.string.event) + " " + eventSpannable
            }

            "zone_out" -> {

                val latitude = eventSelf.latitude
                val longitude = eventSelf.longitude
                val address = if (latitude != null && longitude != null) LocationHelper.getAddress(context, LatLng(latitude.toDouble(), longitude.toDouble())) else noAddress
                val eventSpannable = spannable { bold(address) }
                return stringName + " " + "Atenção" + " " + event + " " + context.getString(R.string.event) + " " + eventSpannable
            }

            "overspeed" -> {

                val speed = eventSelf.speed?.toInt()
                val speedSpannable = spannable { bold(speed.toString()) }
                // The " with " joiner is added only when a speed value exists.
                return stringName + " " + "Atenção" + " " + event + " " + context.getString(R.string.event) + " " + (if (speed != null) " with " else "") + speedSpannable + " speed"
            }

            "stop_duration" -> {

                val latitude = eventSelf.latitude
                val longitude = eventSelf.longitude
                val address = if (latitude != null && longitude != null) LocationHelper.getAddress(context, LatLng(latitude.toDouble(), longitude.toDouble())) else noAddress
                val eventSpannable = spannable { bold(address) }
                return stringName + " " + "Atenção" + " " + event + " " + context.getString(R.string.event) + " " + eventSpannable
            }

            "expired_device" -> {

                val latitude = eventSelf.latitude
                val longitude = eventSelf.longitude
                val address = if (latitude != null && longitude != null) LocationHelper.getAddress(context, LatLng(latitude.toDouble(), longitude.toDouble())) else noAddress
                val eventSpannable = spannable { bold(address) }
                return stringName + " " + "Atenção" + " " + event + " " + context.getString(R.string.event) + " " + eventSpannable
            }
        }

        // Reached for any type not matched above, so no address or speed is appended.
        return stringName + " " + "Atenção" + " " + event + " " + context.getString(R.string.event)
    }

    /**
     * Returns a resolved color int, not a resource id, and falls back to Color.CYAN when no
     * context is available.
     */
    private fun getRightColor(context: Context?): Int {
        return if (context != null) ContextCompat.getColor(context, R.color.primary) else Color.CYAN
    }

    /**
     * Returns a drawable resource id. Zone entry and exit get arrows and overspeed gets its own
     * icon. Every other type, including null, shares the bell.
     */
    fun getRightDrawable(event: Event): Int {
        return when (event.type) {
            "zone_in" -> R.drawable.ic_arrow_up
            "zone_out" -> R.drawable.ic_arrow_down
            "stop_duration" -> R.drawable.ic_bell
            "overspeed" -> R.drawable.ic_overspeed
            null -> R.drawable.ic_bell
            else -> R.drawable.ic_bell
        }
    }

}
