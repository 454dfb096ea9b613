/*
 * Exercises the push-notification code against a signed-in test backend. One test lets the map
 * screen upload the instance token, one feeds a new token straight into
 * FirebaseNotificationsService, and one passes messages to that service and reads what the
 * notification manager shadow recorded. Token checks read the fcm_token of the first user in the
 * backend's JSON state, always under a lock on that state object. Each check first waits on the
 * stored preference, because the upload finishes asynchronously.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.base.FirebaseNotificationsService
import android.aldevio.com.gpswoxclientv3.base.SplashActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The push token reaches the server, and a pushed notification is shown. */
@RunWith(AppTestRunner::class)
class PushTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    /**
     * Locks on the state object so the read does not race the backend's writes. Returns null when
     * the first user has no fcm_token property.
     */
    private fun serverToken(): String? = synchronized(server.state()) {
        server.state().getAsJsonArray("users")[0].asJsonObject.get("fcm_token")?.asString
    }

    @Test
    fun theMapScreenSendsANewTokenOnce() {
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        Robolectric.buildActivity(MainMapActivity::class.java).setup()
        TestBackend.waitFor { ShPref.getString("fcm_token_key", "") == token }
        assertEquals(token, serverToken())

        // Overwrites the server copy with a marker so that a second upload would show up. The
        // preference still holds the real token.
        synchronized(server.state()) { server.state().getAsJsonArray("users")[0].asJsonObject.addProperty("fcm_token", "x") }
        Robolectric.buildActivity(MainMapActivity::class.java).setup()
        // Gives a second upload time to start if the screen made one. Then waitFor, with a
        // condition that is already true, runs before the server value is read.
        Thread.sleep(500)
        TestBackend.waitFor { true }
        assertEquals("the stored token is not sent again", "x", serverToken())
    }

    @Test
    fun aNewTokenFromFirebaseIsSentAndStored() {
        Robolectric.buildService(FirebaseNotificationsService::class.java).create().get().onNewToken("new-token")
        TestBackend.waitFor { ShPref.getString("fcm_token_key", "") == "new-token" }

        assertEquals("new-token", serverToken())
    }

    @Test
    fun aPushedNotificationIsShownOnTheAppsChannelAndOpensTheLauncher() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val service = Robolectric.buildService(FirebaseNotificationsService::class.java).create().get()

        service.onMessageReceived(RemoteMessage.Builder("app").addData("device_id", "1").build())
        // A message with a data payload and no notification part must leave the manager with zero
        // notifications.
        assertEquals("data-only messages are not shown", 0, shadowOf(manager).allNotifications.size)

        service.onMessageReceived(RemoteMessage.Builder("app").setNotification("Overspeed", "Van 1: 92 km/h").build())
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Overspeed", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Van 1: 92 km/h", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The channel must exist in the manager as well as be named on the notification.
        assertNotNull(manager.getNotificationChannel(shown.channelId))
        assertEquals(context.getString(R.string.default_notification_channel_id), shown.channelId)
        assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
