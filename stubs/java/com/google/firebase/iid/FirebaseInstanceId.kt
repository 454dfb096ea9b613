// Stand-in for Firebase's FirebaseInstanceId: the instance id and messaging token are made on the
// device the first time they are asked for and kept in the app's preferences; `instanceId` hands
// them out as a completed play-services Task. The real Firebase client talks only to Google's
// servers with a Google project's keys, which are not available here.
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
            source.setResult(kept())
            return source.task
        }

    private fun kept(): InstanceIdResult {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        var id = prefs.getString(KEY_ID, null)
        var token = prefs.getString(KEY_TOKEN, null)
        if (id == null || token == null) {
            id = random(8)
            token = "$id:" + random(105)
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply()
        }
        return Result(id, token)
    }

    private fun random(bytes: Int): String {
        val data = ByteArray(bytes)
        SecureRandom().nextBytes(data)
        return Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    private data class Result(override val id: String, override val token: String) : InstanceIdResult

    companion object {
        private const val PREFS = "firebase_instance_id"
        private const val KEY_ID = "id"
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
