package android.aldevio.com.gpswoxclientv3.utils.networking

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
        // A logout clears the stored session right after this call, before the request runs, so
        // the request keeps the API hash and server of the moment it was made.
        val hash = ShPref.getString("user_hash_key_api", "")
        // This call only resets the shared okHttpClient, which the next line copies. The returned
        // instance is not used.
        NetworkingManager()
        // This interceptor runs after the default one, and setQueryParameter replaces the hash
        // that one added. The captured hash is therefore the one sent.
        NetworkingManager.createRetrofit(okHttpClient.newBuilder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder().setQueryParameter("user_api_hash", hash).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()).refreshFcmToken(token).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // A failed or rejected send stores nothing, so the token is sent again next time.
                if (response.isSuccessful) ShPref.put("fcm_token_key", token)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
            }
        })
    }
}
