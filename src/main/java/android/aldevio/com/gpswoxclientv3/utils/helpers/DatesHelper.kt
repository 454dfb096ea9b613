/*
 * Rewrites a "yyyy-MM-dd HH:mm:ss" string in 12-hour "yyyy-MM-dd hh:mm a" form, so 14:07:00
 * becomes 02:07 PM, and returns unparseable input unchanged.
 */
package android.aldevio.com.gpswoxclientv3.utils.helpers

import java.text.SimpleDateFormat

object DatesHelper {

    fun getCorrectDate(date: String): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val sdfOutput = SimpleDateFormat("yyyy-MM-dd hh:mm a")
            return sdfOutput.format(sdf.parse(date))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }
}
