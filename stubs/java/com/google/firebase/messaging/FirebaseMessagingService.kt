// Stand-in for Firebase's FirebaseMessagingService: a Service whose subclass receives pushes in
// onMessageReceived and new tokens in onNewToken; whoever delivers a push here calls them. The
// real Firebase client talks only to Google's servers with a Google project's keys, which are not
// available here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
