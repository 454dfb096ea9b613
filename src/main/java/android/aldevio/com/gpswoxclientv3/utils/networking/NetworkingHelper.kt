package android.aldevio.com.gpswoxclientv3.utils.networking

import android.aldevio.com.gpswoxclientv3.base.MainApplication
import android.content.Context

import com.smartgpsclient.ctracspv39.R

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

object NetworkingHelper {

    fun getCorrectUrlPrefix(httpsEnabled: Boolean): String = if (httpsEnabled) "https://" else "http://"

    /**
     * The text to show for an error answer of the server. The body ({"status":0,"message":"..."},
     * or {"errors":{"field":["..."]}}) can be read once only. Order: message, else the errors
     * joined by new lines, else the raw text, else the generic text.
     */
    fun handleErrorBody(errorBody: ResponseBody): String {
        return readMessage(errorBody)
            ?: MainApplication.mInstance?.getString(R.string.something_wrong)
            ?: "Something went wrong"
    }

    fun handleErrorBody(context: Context, errorBody: ResponseBody?): String {
        return errorBody?.let { readMessage(it) } ?: context.getString(R.string.something_wrong)
    }

    private fun readMessage(errorBody: ResponseBody): String? {
        val text = try {
            errorBody.string()
        } catch (e: Exception) {
            return null
        }
        if (text.isBlank()) return null
        try {
            val json = JSONObject(text)
            val message = if (json.isNull("message")) "" else json.optString("message")
            if (message.isNotBlank()) return message
            val errors = mutableListOf<String>()
            collect(json.opt("errors"), errors)
            if (errors.isNotEmpty()) return errors.joinToString("\n")
        } catch (e: Exception) {
            // Not JSON: the raw text is shown.
        }
        return text
    }

    private fun collect(value: Any?, into: MutableList<String>) {
        when (value) {
            is JSONObject -> value.keys().forEach { collect(value.opt(it), into) }
            is JSONArray -> for (i in 0 until value.length()) collect(value.opt(i), into)
            null, JSONObject.NULL -> {}
            else -> value.toString().takeIf { it.isNotBlank() }?.let { into.add(it) }
        }
    }
}
