/*
 * Firebase messaging service that forwards refreshed tokens to the server and turns incoming
 * notification payloads into system notifications. A new token is sent through FreeRequestCallers
 * only when it differs from the value stored under fcm_token_key. Each notification opens
 * SplashActivity and carries a count from this service instance.
 */
package android.aldevio.com.gpswoxclientv3.base

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.aldevio.com.gpswoxclientv3.utils.networking.FreeRequestCallers
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.smartgpsclient.ctracspv39.R

import java.util.Random

import net.alexandroid.shpref.ShPref

class FirebaseNotificationsService : FirebaseMessagingService() {

    /**
     * Badge count that grows by one for each notification this service object shows and starts
     * again at 1 in a new instance.
     */
    private var number = 1

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        sendNewTokenToServer(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Messages without a notification part, such as data-only messages, show nothing here.
        remoteMessage.notification?.let { showNotification(it) }
    }

    private fun showNotification(notification: RemoteMessage.Notification) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and FLAG_IMMUTABLE is required for PendingIntents from Android 12.
        val notificationBuilder = NotificationCompat.Builder(this, "notifications_chanel_in_app")
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, SplashActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setColor(Color.MAGENTA)
            .setSmallIcon(R.drawable.ic_notifications_active)

        // nextInt(1000) yields 0 to 999, so ids range from 1 to 1000.
        val id: Int = Random().nextInt(1000) + 1

        notificationBuilder.setNumber(number++)

        notificationManager.notify(id, notificationBuilder.build())
    }

    private fun sendNewTokenToServer(newToken: String) {
        // Skips the server request when the token equals the stored one.
        if (!ShPref.getString("fcm_token_key", "").equals(newToken) && newToken != null) {

            Log.e("fcm", newToken)

            FreeRequestCallers.updateTokenServerRequest(newToken)
        }
    }

}
