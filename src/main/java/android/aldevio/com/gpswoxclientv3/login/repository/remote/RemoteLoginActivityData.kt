/*
 * Sends the login request asynchronously through Retrofit and reports every outcome to
 * LoginScreenRepository as a LoginResponse. Success, HTTP error and transport failure all end in
 * setUserLoginResponseData, so the repository is the only consumer of the result. The userData
 * field holds the state shared between calls. Failure paths edit it in place, while a successful
 * response replaces it with the parsed body.
 */
package android.aldevio.com.gpswoxclientv3.login.repository.remote

import android.content.Context
import android.aldevio.com.gpswoxclientv3.login.repository.LoginScreenRepository
import android.aldevio.com.gpswoxclientv3.models.login.LoginResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager

import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteLoginActivityData(val context: Context,
                              val loginScreenRepository: LoginScreenRepository) {

    /**
     * Starts with status -1. Because error paths mutate this object, a failure after a success
     * changes the status and message of the object the repository received earlier.
     */
    var userData = LoginResponse(-1, "0", "")

    fun connectUser(username: String, password: String) {
        val call = NetworkingManager().loginUser(username, password)
        call.enqueue(object : Callback<LoginResponse> {

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // A message containing "Failed to connect" maps to the fixed status -99. Any other
                // throwable uses its hashCode, so that status differs from one failure to the
                // next.
                if (t.localizedMessage?.contains("Failed to connect") == true) {
                    userData.status = -99
                } else {
                    userData.status = t.hashCode()
                }
                userData.message = t.localizedMessage
                loginScreenRepository.setUserLoginResponseData(userData)
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                if (response.isSuccessful) {
                    // The email is stored only when the HTTP response is successful. This happens
                    // before the body is checked, so it is saved even when the body is null.
                    ShPref.put("user_email", username)
                    userData = getUserObject(response.body(), context)
                } else {
                    val errorMessage = NetworkingHelper.handleErrorBody(context, response.errorBody())
                    // For a non-2xx reply such as 401, the status becomes 401 and the message is
                    // whatever handleErrorBody extracts.
                    userData.status = response.code()
                    userData.message = errorMessage
                }
                loginScreenRepository.setUserLoginResponseData(userData)
            }

        })
    }

    /**
     * A missing body becomes status -98 with the localized "something wrong" text, so callers
     * always receive a non-null response.
     */
    fun getUserObject(body: LoginResponse?, context: Context): LoginResponse = if (body != null) {
        body
    } else {
        val something = context.getString(R.string.something_wrong)
        LoginResponse(-98, something, something)
    }
}
