package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.base.SplashActivity
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import com.smartgpsclient.ctracspv39.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/**
 * Starts the app as Android does, from its launcher activity, against the stand-in server that the `ip` setting
 * names (README: start that first), follows each screen the app opens, and saves a PNG of what is on the screen.
 * With -Demail= and -Dpassword= it signs in on the login screen and goes on to the map.
 * Run by the README's start command; it is not part of the test suite.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Falls back to target/screenshots when no directory is given.
        val out = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        // The sign-in screen animates forever: frames come only as the clock is moved (waitForFrames).
        ShadowChoreographer.setPaused(true)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = shadowOf(activity).nextStartedActivity
        // Follows each started screen until one starts no other. That last screen is the one
        // drawn.
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, next).setup().get()
            val email = System.getProperty("email")
            // The login screen is recognised by its username field. Without an email property,
            // nobody signs in and the run stops there.
            if (activity.findViewById<EditText?>(R.id.etUsername) != null && !email.isNullOrEmpty()) {
                activity.findViewById<EditText>(R.id.etUsername).setText(email)
                activity.findViewById<EditText>(R.id.etPassword).setText(System.getProperty("password", ""))
                activity.findViewById<android.view.View>(R.id.btnSignIn).performClick()
            }
            next = waitForNextScreen(activity)
        }
        val root = activity.window.decorView
        // With w360dp-h640dp at xhdpi (2x), this is about 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(out, activity.javaClass.simpleName + ".png")
        // PNG is lossless, so the quality argument has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name} -> ${png.absolutePath}")
    }

    /** Lets the screen load for a few seconds; the screen it opens meanwhile, if any. */
    private fun waitForNextScreen(activity: Activity): Intent? {
        var next: Intent? = null
        try {
            waitForFrames(8_000) { next = shadowOf(activity).nextStartedActivity; next != null }
        } catch (timeout: IllegalStateException) {
        }
        return next
    }
}
