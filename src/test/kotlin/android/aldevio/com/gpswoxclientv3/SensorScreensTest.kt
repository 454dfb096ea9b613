/*
 * Checks SensorsActivity when it is built straight from the intent that getIntentByDevice makes
 * for the device named Van 01. That device is fetched through NetworkingManager from the signed-in
 * backend. The test asserts the header name, the hidden no-data text, the Ignition row's value
 * once the sensor list fills, and that the toolbar's navigation button finishes the screen.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.SensorsActivity
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The screen nothing starts: SensorsActivity hosting a device's info sheet. */
@RunWith(AppTestRunner::class)
class SensorScreensTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    @Test
    fun sensorsScreenShowsTheDevicesInfoSheetAndClosesFromItsToolbar() {
        // execute() runs the request synchronously. The groups' items are flattened and the first
        // whose name matches is taken, so this throws if no device is named Van 01.
        val device = NetworkingManager().getDevices().execute().body()!!.flatMap { it.items }.first { it.name == "Van 01" }
        val intent = SensorsActivity.getIntentByDevice(Robolectric.buildActivity(Activity::class.java).get(), device)
        val screen = Robolectric.buildActivity(SensorsActivity::class.java, intent).setup().get()

        assertEquals("Van 01", screen.findViewById<TextView>(R.id.deviceName).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvNoSensorsData).visibility)
        val sensors = screen.findViewById<ViewGroup>(R.id.rvSensors)
        TestBackend.waitFor { rows(sensors).isNotEmpty() }
        assertEquals("On", rowShowing(sensors, "Ignition").findViewById<TextView>(R.id.tvSensorValue).text.toString())

        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(screen.isFinishing)
    }
}
