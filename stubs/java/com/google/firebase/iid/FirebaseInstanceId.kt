// Stand-in for Firebase's FirebaseInstanceId: the messaging token is made on the device the first
// time it is asked for and kept in the app's preferences; `instanceId` hands it out as a completed
// play-services Task. The real Firebase client talks only to Google's servers with a Google
// project's keys, which are not available here.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.security.SecureRandom
import android.util.Base64

class FirebaseInstanceId private constructor(private val context: Context) {

    val instanceId: Task<InstanceIdResult>
        get() {
            val source = TaskCompletionSource<InstanceIdResult>()
            // Completes at once; the real task may wait on Google's servers.
            source.setResult(kept())
            return source.task
        }

    private fun kept(): InstanceIdResult {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        var token = prefs.getString(KEY_TOKEN, null)
        if (token == null) {
            val bytes = ByteArray(64).also { SecureRandom().nextBytes(it) }
            token = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            prefs.edit().putString(KEY_TOKEN, token).apply()
        }
        return Result(token!!)
    }

    private class Result(override val token: String) : InstanceIdResult

    companion object {
        private const val PREFS = "firebase_instance_id"
        private const val KEY_TOKEN = "token"

        /** Works on the running application, the way the real one works on the default Firebase app. */
        @JvmStatic
        fun getInstance(): FirebaseInstanceId {
            val application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context?
                ?: throw IllegalStateException("No application is running in this process")
            return FirebaseInstanceId(application)
        }
    }
}
