package android.aldevio.com.gpswoxclientv3.utils.networking

import android.aldevio.com.gpswoxclientv3.base.MainApplication
import android.content.Context

import com.smartgpsclient.ctracspv39.R

import okhttp3.ResponseBody

import org.json.JSONObject

object NetworkingHelper {

    fun getCorrectUrlPrefix(httpsEnabled: Boolean): String = if (httpsEnabled) "https://" else "http://"

    /**
     * The text to show for an error answer of the server. The body ({"status":0,"message":"..."},
     * or {"errors":{"field":["..."]}}) can be read once only. Order: message, else the first error
     * of each field joined by new lines, else the generic text.
     */
    fun handleErrorBody(errorBody: ResponseBody): String {
        // Before the application instance exists, the English literal is the last fallback.
        return readMessage(errorBody)
            ?: MainApplication.mInstance?.getString(R.string.something_wrong)
            ?: "Something went wrong"
    }

    fun handleErrorBody(context: Context, errorBody: ResponseBody?): String {
        return errorBody?.let { readMessage(it) } ?: context.getString(R.string.something_wrong)
    }

    private fun readMessage(errorBody: ResponseBody): String? = try {
        // string() consumes the body. A non-JSON body, such as an HTML error page, throws and ends
        // as null.
        val json = JSONObject(errorBody.string())
        val errors = json.optJSONObject("errors")
        json.optString("message").ifBlank {
            // For example, {"errors":{"email":["Taken"],"name":["Too long"]}} gives "Taken\nToo
            // long". A field with an empty array adds an empty line.
            errors?.keys()?.asSequence()?.mapNotNull { errors.optJSONArray(it)?.optString(0) }?.joinToString("\n")
        }?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }
}
