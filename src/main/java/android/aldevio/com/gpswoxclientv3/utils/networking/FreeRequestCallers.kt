package android.aldevio.com.gpswoxclientv3.utils.networking

import android.util.Log

import net.alexandroid.shpref.ShPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Requests sent without anyone waiting for the answer. */
object FreeRequestCallers {

    /**
     * Sends the push token to the server (POST fcm_token). Once the server took it, the token is
     * kept under fcm_token_key, so the same token is not sent again.
     */
    fun updateTokenServerRequest(token: String) {
        NetworkingManager().refreshFcmToken(token).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    ShPref.put("fcm_token_key", token)
                } else {
                    Log.e("fcm", "token not taken: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.e("fcm", "token not sent: ${t.localizedMessage}")
            }
        })
    }
}
