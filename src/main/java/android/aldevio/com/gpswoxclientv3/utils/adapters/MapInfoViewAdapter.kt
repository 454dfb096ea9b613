/*
 * Builds the info-window view for a tapped map marker, choosing a layout by the type of object
 * stored in the marker's tag. Both adapter callbacks go to the same builder. Event tags get a
 * notification layout whose description comes from NotificationHelper. Device and any other tag
 * get the basic layout with the marker title, and GeofenceWithText yields null.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.utils.custom_props.spannable
import android.aldevio.com.gpswoxclientv3.utils.helpers.NotificationHelper
import android.text.SpannableString
import android.view.View
import android.view.View.inflate
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.smartgpsclient.ctracspv39.R

class MapInfoViewAdapter(val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker?): View? {
        return getCorrectView(marker)
    }

    /**
     * Google Maps asks this first. A non-null result replaces the whole window frame, so
     * getInfoContents is consulted only when this returns null.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        return getCorrectView(marker)
    }

    private fun getCorrectView(marker: Marker?): View? {
        var view = inflate(context, R.layout.marker_info_basic, null)
        if (marker != null){
            return redoneWindowText(marker)
        }
        return view
    }

    private fun redoneWindowText(marker: Marker): View? {
        return when(marker.tag) {
            is Event -> {
                val markerView = inflate(context, R.layout.marker_info_notification, null)
                val notification = marker.tag as Event
                val spannableTitle = spannable { SpannableString(notification.name) }
                val spannableDescription = NotificationHelper.getNotificationDescription(context, notification)
                markerView.findViewById<TextView>(R.id.tvNotificationName).text = spannableTitle
                markerView.findViewById<TextView>(R.id.tvNotificationDescription).text = spannableDescription
                markerView
            }
            is Device -> {
                val markerView = inflate(context, R.layout.marker_info_basic, null)
                markerView.findViewById<TextView>(R.id.tvMarkerBasicTitle).text = marker.title
                markerView
            }
            is GeofenceWithText -> null
            else -> {
                val markerView = inflate(context, R.layout.marker_info_basic, null)
                markerView.findViewById<TextView>(R.id.tvMarkerBasicTitle).text = marker.title
                markerView
            }
        }
    }
}
