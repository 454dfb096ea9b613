package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import net.alexandroid.shpref.ShPref
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/** The stand-in tracking server, started in-process for a test, and a signed-in session against it. */
object TestBackend {
    const val EMAIL = "dispatcher@fleet.test"
    const val PASSWORD = "fleet2024"
    const val HASH = "test-api-hash"

    /**
     * A fresh server with the sample data; port 0 picks a free port. The app and the server share this JVM's time
     * zone, which is set so that it is about noon here: "today" then holds the sample's recent history at any hour.
     */
    fun start(port: Int = 0): StubServer {
        // For example, at 15:00 UTC the offset is -3 and the zone is GMT-3, where it is 12:00. The
        // offset runs from -11 to 12.
        val offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // A negative offset already carries its minus sign, so only a non-negative one needs "+".
        TimeZone.setDefault(TimeZone.getTimeZone(if (offset >= 0) "GMT+$offset" else "GMT$offset"))
        // The path is resolved against the working directory of the test run.
        return StubServer.start(port, File("../stubs/server/data/sample.json"))
    }

    /** A fresh server and a remembered session of the first user against it, as the sign-in leaves it. */
    fun signedIn(): StubServer {
        val server = start()
        synchronized(server.state()) {
            // The first user is given the session's hash so that the server accepts requests made
            // with it.
            server.state().getAsJsonArray("users")[0].asJsonObject.addProperty("api_hash", HASH)
        }
        // The port is known only once the server has started, since port 0 picks a free one.
        ShPref.put("base_app_url", "http://127.0.0.1:${server.port}/api/")
        ShPref.put("user_hash_key_api", HASH)
        ShPref.put("user_remember_me_status", true)
        ShPref.put("user_email", EMAIL)
        return server
    }

    /**
     * A signed-in session against a fresh server for each test ([signedIn]); the server stops after it. So does the
     * live updater of each map screen that the test leaves open, as leaving the screen stops it: else its timer goes
     * on calling, and posting to the main thread, through the tests that follow.
     */
    class SignedIn : ExternalResource() {
        lateinit var server: StubServer
        private val openMaps = mutableSetOf<MainMapActivity>()
        private val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { if (activity is MainMapActivity) openMaps.add(activity) }
            // A paused map has already stopped its updater, so it no longer needs stopping here.
            override fun onActivityPaused(activity: Activity) { openMaps.remove(activity) }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }

        override fun before() {
            server = signedIn()
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks)
        }

        override fun after() {
            // Updaters are cancelled before the server stops, so no timer call reaches a stopped
            // server.
            openMaps.forEach { it.sharedViewModel.cancelDevicesUpdater() }
            server.stop()
        }
    }

    /** Runs the main looper until [done] holds: background requests and their posted results get time to finish. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Idling runs the tasks posted so far. The sleep gives background threads time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        // One last run after the deadline, so a result posted at the very end still counts.
        shadowOf(Looper.getMainLooper()).idle()
        check(done()) { "timed out" }
    }
}
