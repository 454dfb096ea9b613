/*
 * Tests of the support, clear-user and logout items in the map screen's drawer menu. Each test
 * starts from MapUi.start(). clickMenu finds an item's adapter position by its title resource,
 * scrolls to it, lays the menu out tall enough to bind it, clicks it and idles the main looper so
 * that posted work runs. Clear user is checked by the FCM token the backend stores and by the
 * cleared preferences. Logout is checked through the answers to its confirm dialog.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.utils.adapters.NavMenuAdapter
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.iid.FirebaseInstanceId
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The support, "clear user" and "logout" items of the map screen's drawer menu. */
@RunWith(AppTestRunner::class)
class DrawerSessionTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server
    private lateinit var map: MainMapActivity

    /** The map with its markers drawn, so that no marker work is still under way when a test clears the session. */
    @Before
    fun start() {
        map = MapUi.start()
    }

    private fun serverToken(): String? = synchronized(server.state()) {
        // Reads the first user's fcm_token, giving null when the key is absent.
        server.state().getAsJsonArray("users")[0].asJsonObject.get("fcm_token")?.asString
    }

    private fun clickMenu(title: Int) {
        val menu = map.findViewById<RecyclerView>(R.id.rcMenuButtons)
        // indexOfFirst gives -1 for a title that is not in the menu; the view-holder lookup below
        // then returns null, and the !! fails.
        val position = (menu.adapter as NavMenuAdapter).menuItems.indexOfFirst { it.resTitle == title }
        menu.scrollToPosition(position)
        // A 600x3000 exact layout makes the holder at the scrolled position bound, so
        // findViewHolderForAdapterPosition can return it.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 600, 3000)
        menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun clearUserSendsTheLogoutTokenClearsTheSessionAndReturnsToSignIn() {
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // The test waits until the app has sent this device's token, so a later change on the
        // server can only come from the clear-user request.
        TestBackend.waitFor { serverToken() == token }

        clickMenu(R.string.clear_user)
        TestBackend.waitFor { serverToken() == "logoutkey" }

        assertEquals(LoginActivity::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
        assertTrue(map.isFinishing)
        // These checks pass whether the keys are blank or removed, because the defaults are "" and
        // false.
        assertEquals("", ShPref.getString("user_hash_key_api", ""))
        assertFalse(ShPref.getBoolean("user_remember_me_status", false))
        assertEquals("", ShPref.getString("user_email", ""))
    }

    @Test
    fun logoutAsksBeforeClosingAndKeepsTheSession() {
        clickMenu(R.string.logout)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.isShowing)
        // The negative answer must leave the map screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(map.isFinishing)

        clickMenu(R.string.logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(map.isFinishing)
        // Unlike clear user, the confirmed logout closes the screen but leaves the stored hash in
        // place.
        assertEquals(TestBackend.HASH, ShPref.getString("user_hash_key_api", ""))
    }

    @Test
    fun supportWithoutWhatsAppShowsTheHint() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity handles, so the WhatsApp launch fails and the hint toast is shown.
        shadowOf(map.application).checkActivities(true)
        clickMenu(R.string.support)

        assertTrue(ShadowToast.getTextOfLatestToast().contains("WhatsApp"))
    }
}
