// Stand-in for Firebase's RemoteMessage: a push message, its data and its notification's title and
// body, buildable by whoever delivers a push here. The real Firebase client talks only to Google's
// servers with a Google project's keys, which are not available here.
package com.google.firebase.messaging

// The app reads only the notification; the data is held as the message's content.
class RemoteMessage private constructor(private val data: Map<String, String?>, val notification: Notification?) {

    class Notification internal constructor(val title: String?, val body: String?)

    /**
     * Ignores `to`, which the real builder keeps as recipient.
     */
    class Builder(to: String) {
        private val data = mutableMapOf<String, String?>()
        private var notification: Notification? = null

        fun addData(key: String, value: String?): Builder = apply { data[key] = value }

        /** Not in the real builder (Google's servers add the notification); here a caller sets it. */
        fun setNotification(title: String?, body: String?): Builder = apply { notification = Notification(title, body) }

        fun build(): RemoteMessage = RemoteMessage(data.toMap(), notification)
    }
}
