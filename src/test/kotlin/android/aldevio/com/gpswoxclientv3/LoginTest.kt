/*
 * Drives the sign-in screen under Robolectric against a local server that TestBackend starts on
 * port 8090, and checks what the screen stores in ShPref and which screen it opens next. Each test
 * builds a fresh LoginActivity after pausing ShadowChoreographer, so animation frames advance only
 * when waitForFrames moves the main looper's clock. Some tests fill the form and click sign-in.
 * Others skip the network by pushing a LoginResponse straight into the view model's user-info
 * LiveData. The connection-failure tests set the email and password on the view model first, and
 * the server's stored hash then shows whether a login with them reached it.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.models.login.LoginResponse
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/**
 * Runs the main looper frame by frame until [done] holds. The sign-in screen's cars drive forever, so with
 * ShadowChoreographer paused frames come only as the clock is moved here, and idling ends.
 */
internal fun waitForFrames(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline uses wall-clock time, not the looper's fake clock, so a condition that never
    // holds fails after about timeoutMs real milliseconds (10 s by default).
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Moves the main looper's clock 20 ms ahead and runs whatever falls due in that window,
        // such as one animation frame while the choreographer is paused.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        // The real sleep gives network threads time to deliver answers, since they arrive on the
        // real clock rather than the looper's.
        Thread.sleep(30)
    }
    // One last check after the deadline, so a condition met during the final sleep still passes;
    // otherwise check throws IllegalStateException with the message "timed out".
    check(done()) { "timed out" }
}

/** Signing in against the branded server of the settings (the stand-in on 127.0.0.1:8090); support from the sign-in screen. */
@RunWith(AppTestRunner::class)
class LoginTest {
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<LoginActivity>
    private lateinit var login: LoginActivity

    @Before
    fun start() {
        server = TestBackend.start(8090)
        // Pausing before setup means frames the activity posts while starting also wait for the
        // looper's clock to move.
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login = controller.get()
    }

    @After
    fun stop() {
        // runCatching keeps a failing stop, for instance after a test already stopped the server
        // itself, from masking the test's own outcome.
        runCatching { server.stop() }
    }

    /**
     * Fills the form as a user would; remember defaults to true, which the first test reads back
     * as user_remember_me_status.
     */
    private fun signIn(email: String, password: String, remember: Boolean = true) {
        login.findViewById<EditText>(R.id.etUsername).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<CheckBox>(R.id.cbRememberMe).isChecked = remember
        login.findViewById<android.view.View>(R.id.btnSignIn).performClick()
    }

    /**
     * Reads the first user's api_hash under the lock on the server's state; null means the server
     * never issued a hash, which the tests take as no login having reached it.
     */
    private fun serverHash(): String? = synchronized(server.state()) {
        server.state().getAsJsonArray("users")[0].asJsonObject.get("api_hash")?.asString
    }

    /**
     * peek leaves the intent queued, so this can be called again and again inside waitForFrames,
     * whereas nextStartedActivity would consume it.
     */
    private fun nextScreen(): String? = shadowOf(login).peekNextStartedActivity()?.component?.className

    @Test
    fun signInStoresTheSessionAndOpensTheMap() {
        signIn(TestBackend.EMAIL, TestBackend.PASSWORD)
        waitForFrames { nextScreen() != null }

        assertEquals(MainMapActivity::class.java.name, nextScreen())
        assertTrue(login.isFinishing)
        // A successful sign-in leaves the base URL, the hash the server issued, the remember-me
        // flag, the email and the checklist permissions in ShPref.
        assertEquals("http://127.0.0.1:8090/api/", ShPref.getString("base_app_url", ""))
        assertEquals(serverHash(), ShPref.getString("user_hash_key_api", ""))
        assertTrue(ShPref.getBoolean("user_remember_me_status", false))
        assertEquals(TestBackend.EMAIL, ShPref.getString("user_email", ""))
        assertEquals("""{"view":true,"edit":true,"remove":true}""", ShPref.getString("key_checklist_qr_code", ""))
    }

    @Test
    fun aScreenStartedAgainHandlesTheAnswerOnce() {
        // Cycling the lifecycle before signing in checks that the answer's observer is not
        // registered twice, which would start the map screen twice.
        controller.pause().stop().restart().start().resume()
        signIn(TestBackend.EMAIL, TestBackend.PASSWORD)
        waitForFrames { nextScreen() != null }

        // nextStartedActivity consumes the first intent, so the peek that follows returning null
        // proves only one screen was started.
        assertEquals(MainMapActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertNull(nextScreen())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        signIn(TestBackend.EMAIL, "wrong-password")
        waitForFrames { ShadowToast.getTextOfLatestToast() != null }

        // The toast carries the server's own text, and no hash is stored.
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast())
        assertNull(nextScreen())
        assertFalse(login.isFinishing)
        assertEquals("", ShPref.getString("user_hash_key_api", ""))
    }

    @Test
    fun emptyEmailOrPasswordIsRefusedBeforeAnyRequest() {
        // A whitespace-only email counts as empty and is refused first; the empty password is
        // tried separately once the toasts are reset.
        signIn("  ", TestBackend.PASSWORD)
        waitForFrames { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(login.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast())

        // Without the reset, the wait below would return at once on the previous toast.
        ShadowToast.reset()
        signIn(TestBackend.EMAIL, "")
        waitForFrames { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast())

        // A null hash shows that neither refused attempt reached the server.
        assertNull("no login reached the server", serverHash())
        assertNull(nextScreen())
    }

    /**
     * Pushes an answer straight into the view model's LiveData, skipping the network; the cast
     * relies on getUserInfo handing out a MutableLiveData.
     */
    private fun answer(response: LoginResponse) {
        (login.mViewModel.getUserInfo() as MutableLiveData<LoginResponse>).value = response
    }

    @Test
    fun statusOneWithoutAHashIsRefused() {
        // Status 1 arrives here with a null hash field, and the screen must still refuse to
        // continue.
        answer(LoginResponse(1, "", null))
        waitForFrames { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Error while getting API KEY", ShadowToast.getTextOfLatestToast())
        assertNull(nextScreen())
    }

    @Test
    fun aConnectionFailureIsRetriedOnceOnTheSameServer() {
        login.mViewModel.setUserEmail(TestBackend.EMAIL)
        login.mViewModel.setUserPassword(TestBackend.PASSWORD)
        // Status -99 with a connection-failure message makes the screen retry, and the real
        // credentials set above let that retry sign in against the running server.
        answer(LoginResponse(-99, "", "Failed to connect"))
        waitForFrames { nextScreen() != null }

        assertEquals(MainMapActivity::class.java.name, nextScreen())
        assertEquals("http://127.0.0.1:8090/api/", ShPref.getString("base_app_url", ""))
        assertEquals(serverHash(), ShPref.getString("user_hash_key_api", ""))
    }

    @Test
    fun aConnectionFailureNeverMovesAnHttpsServerToHttp() {
        // With an https base URL the retry must not fall back to http: the URL stays as set, and
        // the server, which accepts plain http, never receives the password.
        ShPref.put("base_app_url", "https://127.0.0.1:8090/api/")
        login.mViewModel.setUserEmail(TestBackend.EMAIL)
        login.mViewModel.setUserPassword(TestBackend.PASSWORD)
        answer(LoginResponse(-99, "", "Failed to connect"))
        waitForFrames { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("https://127.0.0.1:8090/api/", ShPref.getString("base_app_url", ""))
        assertNull("no password went over plain http", serverHash())
        assertNull(nextScreen())
    }

    @Test
    fun aSecondConnectionFailureIsReported() {
        login.mViewModel.setUserEmail(TestBackend.EMAIL)
        login.mViewModel.setUserPassword(TestBackend.PASSWORD)
        // With the server stopped, the retry fails too, so the second failure produces the
        // connection toast.
        server.stop()
        answer(LoginResponse(-99, "", "Failed to connect"))
        waitForFrames { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Connection Failure, check your internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(nextScreen())
    }

    @Test
    fun supportOpensWhatsApp() {
        login.findViewById<android.view.View>(R.id.tvSupport).performClick()

        val intent = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the wa.me prefix is checked, not what follows it.
        assertTrue(intent.dataString!!.startsWith("https://wa.me/"))
    }
}
