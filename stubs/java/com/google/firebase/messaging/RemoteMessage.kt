// Stand-in for Firebase's RemoteMessage: a push message (data and notification title and body)
// held in a Bundle under the keys Firebase uses, buildable by whoever delivers a push here. The
// real Firebase client talks only to Google's servers with a Google project's keys, which are not
// available here.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    val from: String? get() = bundle.getString(KEY_FROM)

    val to: String? get() = bundle.getString(KEY_TO)

    val messageId: String? get() = bundle.getString(KEY_MESSAGE_ID)

    /** The data payload: every key that is not Firebase's own. */
    val data: Map<String, String>
        get() = bundle.keySet()
            .filter { it != KEY_FROM && !it.startsWith("google.") && !it.startsWith("gcm.") }
            .associateWith { bundle.get(it)?.toString() ?: "" }

    /** The notification payload, or null for a data-only message. */
    val notification: Notification?
        get() = if (bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY)) {
            Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY))
        } else {
            null
        }

    class Notification internal constructor(val title: String?, val body: String?)

    class Builder(to: String) {
        private val bundle = Bundle().apply { putString(KEY_TO, to) }

        fun addData(key: String, value: String?): Builder = apply { bundle.putString(key, value) }

        fun setData(data: Map<String, String>): Builder = apply {
            data.forEach { (key, value) -> bundle.putString(key, value) }
        }

        fun setMessageId(messageId: String): Builder = apply { bundle.putString(KEY_MESSAGE_ID, messageId) }

        /** Not in the real builder (Google's servers add the notification); here a caller sets it. */
        fun setNotification(title: String?, body: String?): Builder = apply {
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_BODY, body)
        }

        fun build(): RemoteMessage = RemoteMessage(Bundle(bundle))
    }

    companion object {
        const val KEY_FROM = "from"
        const val KEY_TO = "google.to"
        const val KEY_MESSAGE_ID = "google.message_id"
        const val KEY_TITLE = "gcm.notification.title"
        const val KEY_BODY = "gcm.notification.body"
    }
}
