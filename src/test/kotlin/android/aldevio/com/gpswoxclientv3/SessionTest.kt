/*
 * Checks where SplashActivity sends the user by building it and reading the first activity it
 * starts. With both the remember-me flag and an API hash stored, it opens the map; with the hash
 * alone, it opens the sign-in screen.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.base.SplashActivity
import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The launcher resumes a remembered session, and sends everyone else to the sign-in. */
@RunWith(AppTestRunner::class)
class SessionTest {

    private fun nextScreenFromLauncher(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Null when the launcher started no activity.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun rememberedSessionOpensTheMap() {
        ShPref.put("user_remember_me_status", true)
        ShPref.put("user_hash_key_api", "hash")
        assertEquals(MainMapActivity::class.java.name, nextScreenFromLauncher())
    }

    @Test
    fun hashWithoutRememberMeGoesToSignIn() {
        ShPref.put("user_hash_key_api", "hash")
        assertEquals(LoginActivity::class.java.name, nextScreenFromLauncher())
    }
}
