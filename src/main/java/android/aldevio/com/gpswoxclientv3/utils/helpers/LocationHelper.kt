/*
 * Map helpers for devices and geofences. getAddress reverse-geocodes one point into a readable
 * line. parseCoordinatesJson turns a JSON array of lat/lng objects into LatLng points. Those
 * points then feed getPolygonOptions for the drawn shape and getPolygonTextMarkerOptions for a
 * name label placed at getLatLngCenterPoint. The remaining functions build a LatLng from a device
 * or a coordinate JSON string and range-check latitude and longitude.
 */
package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Geocoder
import android.util.Log
import androidx.core.graphics.ColorUtils

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.SphericalUtil

import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object LocationHelper {

    /**
     * Any failure, a null context or an empty result gives the same "No address available" text. A
     * field the geocoder leaves null is joined into the text as "null".
     */
    fun getAddress(context: Context?, latLng: LatLng): String {

        if (context == null) return "No address available"

        try {
            val geoCoder = Geocoder(context, Locale.getDefault())
            val addresses = geoCoder.getFromLocation(latLng.latitude,
                latLng.longitude, 1)
            if (addresses.isEmpty()) return "No address available"
            return addresses[0].getAddressLine(0) + ", " +
                    addresses[0].locality + ", " +
                    addresses[0].adminArea + ", " + addresses[0].countryName
        } catch (e: Exception) {
            return "No address available"
        }
    }

    /**
     * Each array element is taken as its JSON text, and its lat and lng values are pulled out with
     * regular expressions.
     */
    fun parseCoordinatesJson(coordinates: String): List<LatLng> {

        val pointStrings = ArrayList<String>()

        val latlngResultList = ArrayList<LatLng>()

        var jObject: JSONArray?
        try {
            jObject = JSONArray(coordinates)
        } catch (e: JSONException) {
            jObject = null
            e.printStackTrace()
        }

        // If the input is not a JSON array, jObject is null here and the !! throws. Callers get no
        // empty list for bad input.
        val lenghtOfJsonArray = jObject!!.length()

        for (currentIndex in 0..lenghtOfJsonArray - 1) {

            var s: String? = null
            try {
                s = jObject.getString(currentIndex)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            pointStrings.add(s!!)
        }

        for (currentString in pointStrings) {

            // Each pattern needs one character before the key, which the object's opening brace
            // supplies. The number part accepts "12", "-3.5" or ".5", but no exponent.
            val latPattern = Pattern.compile("(?:(?!\"lat\":).)\"lat\":([+-]?\\d*\\.?\\d+)")
            val lonPattern = Pattern.compile("(?:(?!\"lng\":).)\"lng\":([+-]?\\d*\\.?\\d+)")
            val latMatcher = latPattern.matcher(currentString)
            val lonMatcher = lonPattern.matcher(currentString)

            var latResult = 0.0
            var lonResult = 0.0

            // If a key appears more than once, the last match wins. If it is absent, the value
            // stays 0.0.
            while (latMatcher.find()) {
                latResult = latMatcher.group(1).toDouble()
            }
            while (lonMatcher.find()) {
                lonResult = lonMatcher.group(1).toDouble()
            }

            val newLatLngObj = LatLng(latResult, lonResult)
            latlngResultList.add(newLatLngObj)
        }

        return latlngResultList
    }

    fun getLatLngCenterPoint(polygonPointsList: List<LatLng>): LatLng {

        // At least three points are needed. The result is the centre of their bounding box, not
        // the polygon's centroid. Fewer points give 0,0.
        if (polygonPointsList.size > 2) {
            val builder = LatLngBounds.Builder()
            for (i in 0 until polygonPointsList.size) {
                builder.include(
                    LatLng(
                        polygonPointsList[i].latitude,
                        polygonPointsList[i].longitude
                    )
                )
            }
            val bounds = builder.build()
            return bounds.center
        }

        return LatLng(0.0, 0.0)
    }

    fun getPolygonTextMarkerOptions(gef: Geofence, polygonPointsList: List<LatLng>): MarkerOptions {

        val drawableName = gef.name ?: ""

        val textPaint = Paint()

        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER

        // SphericalUtil.computeArea returns square metres, so shapes over 10,000,000 m² (10 km²)
        // get the larger 36-pixel text.
        val isPolygonForVlongRoutes : Boolean = SphericalUtil.computeArea(polygonPointsList) > 10000000

        if (isPolygonForVlongRoutes) {
            textPaint.textSize = 36f;
        }else {
            textPaint.textSize = 28f;
        }

        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        val textBounds = Rect()
        textPaint.getTextBounds(drawableName, 0, drawableName.length, textBounds)

        // An empty name measures 0 by 0, and createBitmap rejects zero sizes, so a 1 by 1 bitmap
        // is used instead.
        val bookmarkBitmap = if (textBounds.width() != 0 && textBounds.height() != 0) {
            Bitmap.createBitmap(textBounds.width(), textBounds.height(), Bitmap.Config.ARGB_8888)

        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // or some other default dimensions
        }
        val bookmarkCanvas = Canvas(bookmarkBitmap)
        // The baseline sits at height minus the bounds' bottom, keeping descenders inside. With a
        // height of 30 and a bottom of 6, text is drawn at y 24.
        bookmarkCanvas.drawText(drawableName, (bookmarkCanvas.width / 2).toFloat(), (bookmarkCanvas.height - textBounds.bottom).toFloat(), textPaint)

        // Anchoring at the middle of the bottom edge places the label just above the polygon
        // centre.
        return MarkerOptions()
            .position(getLatLngCenterPoint(polygonPointsList))
            .icon(BitmapDescriptorFactory.fromBitmap(bookmarkBitmap))
            .anchor(.5f, 1f)
    }

    fun getPolygonOptions(gef: Geofence, cordinatesList: List<LatLng>): PolygonOptions {

        val polygon = PolygonOptions()
            .addAll(cordinatesList)

        var hexColor = gef.polygonColor
        // An empty or null colour falls back to a default blue. Color.parseColor throws on other
        // invalid strings; the short form "#RGB" is widened to "#RRGGBB" first.
        if (hexColor == null || hexColor == "") hexColor = "#629bf7"
        // Short hex colours are doubled digit by digit, so "#abc" becomes "#aabbcc", a form
        // Color.parseColor accepts.
        if (Regex("#[0-9a-fA-F]{3}").matches(hexColor)) hexColor = "#" + hexColor.drop(1).map { "$it$it" }.joinToString("")

        polygon.strokeColor(Color.parseColor(hexColor))
        val transparency = 0x59

        // The fill is the stroke colour with alpha 0x59 (89/255, about 35% opaque), whether the colour
        // came as "#RRGGBB" or as a name such as "red".
        val shadeColor = ColorUtils.setAlphaComponent(Color.parseColor(hexColor), transparency)

        return polygon.fillColor(shadeColor)
    }

    fun getLatLngObject(dev: Device): LatLng {
        return LatLng(dev.lat, dev.lng)
    }

    fun isLatLngValid(lat: Double, lng: Double): Boolean {
        // The bounds are inclusive, so 90 and -180 pass, while 90.1 fails and is logged.
        return if (lat < -90 || lat > 90) {
            Log.e("lat", " lat not valid: $lat")
            false
        } else if (!(lng >= -180 && lng <= 180)) {
            Log.e("lng", " lng not valid: $lng")
            false
        } else true
    }

    @Throws(JSONException::class)
    fun getLatLngFromCoordinates(coordinates: String): LatLng? {
        // Input without a brace gives null. JSON without "lat" or "lng", or values that are not
        // numbers, throw.
        return if (coordinates.contains("{")) {
            val parser = JSONObject(coordinates)
            LatLng(
                parser.getString("lat").toDouble(),
                parser.getString("lng").toDouble()
            )
        }else {
            null
        }
    }
}
