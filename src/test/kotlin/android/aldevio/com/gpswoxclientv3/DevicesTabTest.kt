/*
 * Robolectric tests open the map screen's start drawer on its third tab, the device list, and
 * check its rows and each row's actions sheet against a signed-in test backend. The steps in setUp
 * must run in order: MainMapActivity is built, the map must have drawn three markers, the drawer
 * opens, tab index 2 is selected, and then the list must lay out three rows. Rows exist only once
 * the list is measured, so laidOut forces a layout pass before any child is read. row reads the
 * shown list, and serverDevice reads the backend's JSON state while holding that object's monitor.
 * The sheet test checks the intent each action starts and the view-model values that Show on map
 * sets.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.MapFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DeviceMoreFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DevicesFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The drawer's Devices tab and a device's actions sheet. */
@RunWith(AppTestRunner::class)
class DevicesTabTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    /**
     * A getter rather than a stored value, so every read goes to the rule's server.
     */
    private val server get() = backend.server
    private lateinit var activity: MainMapActivity
    private lateinit var map: MapFragment
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        map = activity.supportFragmentManager.findFragmentById(R.id.mainMapFragmentHost) as MapFragment
        // Waiting for three markers means the map has loaded all three devices; the switch test
        // later expects this count to fall to 2.
        TestBackend.waitFor { map.view != null && map.clusterManager.markerCollection.markers.size == 3 }
        // Passing false opens the drawer without animation, so the tab is usable at once.
        activity.findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.START, false)
        // Tab indexes start at zero, so 2 is the third tab.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        TestBackend.waitFor { devicesTab()?.view != null }
        list = devicesTab()!!.requireView().findViewById(R.id.rvDevices)
        // Each poll forces a new 1080x1920 layout, because the RecyclerView only creates child
        // views during layout.
        TestBackend.waitFor { laidOut(list).childCount == 3 }
    }

    private fun devicesTab() = activity.supportFragmentManager.fragments.filterIsInstance<DevicesFragment>().firstOrNull()

    /**
     * The view is measured and laid out at an exact 1080x1920 and then returned, so a call can be
     * chained with a child lookup.
     */
    private fun laidOut(view: RecyclerView): RecyclerView {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        return view
    }

    /**
     * This searches only the children that are laid out, and first throws NoSuchElementException
     * when no row shows the name.
     */
    private fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvDeviceName).text.toString() == name }

    private fun serverDevice(id: Int) = synchronized(server.state()) {
        // first throws when no device has the id.
        server.state().getAsJsonArray("devices").map { it.asJsonObject }.first { it["id"].asInt == id }
    }

    @Test
    fun devicesTabListsTheGroupAndTheSwitchHidesADevice() {
        assertEquals("Ungrouped", devicesTab()!!.requireView().findViewById<TextView>(R.id.tvGroupTitle).text.toString())
        assertEquals(listOf("Van 01", "Truck 07", "Trailer 12"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvDeviceName).text.toString() })

        // Truck 07 is device 2; clicking its switch must set it inactive on the server and remove
        // its marker, taking the count from 3 to 2.
        row("Truck 07").findViewById<View>(R.id.rbDeviceSelect).performClick()
        TestBackend.waitFor { serverDevice(2)["active"].asInt == 0 && map.clusterManager.markerCollection.markers.size == 2 }
    }

    /** A row recycled for another device shows that device's check. */
    @Test
    fun aRecycledRowShowsTheCheckOfItsNewDevice() {
        // This click clears Truck 07's check, so the row view from position 0 is rebound to
        // position 1 and must show Truck 07 unchecked, not the state it showed for the first row.
        row("Truck 07").findViewById<View>(R.id.rbDeviceSelect).performClick()
        val recycled = JobUi.rebind(list, 0, 1)
        assertEquals("Truck 07", recycled.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        assertFalse(recycled.findViewById<RadioButton>(R.id.rbDeviceSelect).isChecked)
    }

    @Test
    fun moreSheetOpensMapHistoryCommandsAndEdit() {
        // The sheet opens in the tab's child fragment manager under the tag "device_more", which
        // sheet() looks up.
        row("Truck 07").findViewById<View>(R.id.ivDeviceMore).performClick()
        TestBackend.waitFor { sheet()?.view != null }
        // Each nextStartedActivity read removes that intent from the shadow's queue, so each
        // action is checked right after its click.
        val app = shadowOf(activity)

        click(R.id.tvTodayHistory)
        val history = Gson().fromJson(app.nextStartedActivity.extraOf(HistoryDetailsActivity::class.java, "data"),
            HistorySelectActivity.DeviceHistoryData::class.java)
        // The expected dates are built with the same pattern and the default locale: from today at
        // 00:00 to today, for device 2.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        assertEquals(listOf(2, today, "00:00", today), listOf(history.device_id, history.from_date, history.from_time, history.to_date))

        click(R.id.tvSendCommand)
        val commands = app.nextStartedActivity
        assertEquals(GprsCommandsActivity::class.java.name, commands.component!!.className)
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2, commands.getIntExtra("device_id_incoming", 0))

        click(R.id.tvEdit)
        var edit: Intent? = null
        // The edit screen starts later than the click, so the queue is polled until an intent
        // arrives.
        TestBackend.waitFor { edit = app.nextStartedActivity; edit != null }
        val json = edit!!.extraOf(AddEditObjectActivity::class.java, "edit_device_extra")
        assertEquals("Truck 07", Gson().fromJson(json, android.aldevio.com.gpswoxclientv3.models.devices.Device::class.java).name)

        click(R.id.tvShowOnMap)
        // Show on map must close the sheet, select device 2 in the shared view model and set the
        // drawers status to true.
        TestBackend.waitFor { sheet() == null }
        assertEquals(2, activity.sharedViewModel.observeSelectedDevice().value!!.id)
        assertEquals(true, activity.sharedViewModel.observeDrawersStatus().value)
    }

    /**
     * The cast is nullable, so the result is null until the sheet is added and after it is
     * removed.
     */
    private fun sheet() = devicesTab()!!.childFragmentManager.findFragmentByTag("device_more") as DeviceMoreFragment?

    private fun click(id: Int) {
        sheet()!!.requireView().findViewById<View>(id).performClick()
    }

    /**
     * This checks the intent's target class first, and then returns the string extra; the !! fails
     * the test if the extra is missing.
     */
    private fun Intent.extraOf(screen: Class<*>, key: String): String {
        assertEquals(screen.name, component!!.className)
        return getStringExtra(key)!!
    }
}
