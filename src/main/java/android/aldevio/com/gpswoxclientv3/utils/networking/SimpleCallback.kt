package android.aldevio.com.gpswoxclientv3.utils.networking

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Retrofit callback reduced to one method: the body, whether the call succeeded, and the text to
 * show (the server's error message, or the failure's).
 */
abstract class SimpleCallback<T> : Callback<T> {

    abstract fun onSimpleResponse(data: T?, isSuccess: Boolean, message: String)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val errorBody = response.errorBody()
        // Only a failed response with an error body uses the server's text; a success, or a
        // failure without a body, gets the HTTP status message.
        val message = if (!response.isSuccessful && errorBody != null) {
            NetworkingHelper.handleErrorBody(errorBody)
        } else {
            response.message()
        }
        onSimpleResponse(response.body(), response.isSuccessful, message)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // A thrown failure has no response, so data is always null; the fixed text covers
        // throwables without a message.
        onSimpleResponse(null, false, t.localizedMessage ?: "Something went wrong")
    }
}
