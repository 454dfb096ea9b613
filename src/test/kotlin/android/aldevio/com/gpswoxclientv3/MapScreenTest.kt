/*
 * MapUi gathers the helpers every map test uses: starting MainMapActivity and waiting for its
 * cluster markers, picking a device through its marker, reading row texts and reading the server's
 * stored JSON. MapScreenTest then checks which devices become markers and where the camera goes,
 * live refresh, the device tooltip, back handling, directions and the engine lock command. It also
 * covers geofence colours and the fallback to the local database. Some tests hold the lock on the
 * server's state while acting on the screen. The server answers only once the block ends, so those
 * tests see how the screen handles a reply that arrives late.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.MapFragment
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.Marker
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/** The map screen as the launcher opens it for a signed-in user, and what the tests read from it. */
object MapUi {
    /**
     * markers defaults to 3, the number of active devices on the seeded server; tests that
     * deactivate one pass fewer.
     */
    fun start(markers: Int = 3): MainMapActivity {
        val activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        // Waits until the map fragment has a view and its cluster manager holds exactly that many
        // markers.
        TestBackend.waitFor { map(activity).view != null && markers(activity).size == markers }
        return activity
    }

    fun map(activity: MainMapActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.mainMapFragmentHost) as MapFragment

    /**
     * clusterManager is lateinit and is set only once the map is ready; until then this reports no
     * markers instead of throwing.
     */
    fun markers(activity: MainMapActivity): List<Marker> = try {
        map(activity).clusterManager.markerCollection.markers.toList()
    } catch (notReady: UninitializedPropertyAccessException) {
        listOf()
    }

    /**
     * Each marker carries its Device as tag; first throws when no marker has that name.
     */
    fun marker(activity: MainMapActivity, name: String) = markers(activity).first { (it.tag as Device).name == name }

    fun pick(activity: MainMapActivity, name: String) {
        // Clicking the marker through the map selects the device, and the wait checks the
        // selection on the shared view model.
        map(activity).mGoogleMap.performMarkerClick(marker(activity, name))
        TestBackend.waitFor { activity.sharedViewModel.observeSelectedDevice().value?.name == name }
    }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun rowTexts(list: RecyclerView, id: Int): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric lays nothing out by itself, so the list is measured and laid out on a 5000
        // by 5000 area to make its rows exist as child views.
        list.measure(0, 0); list.layout(0, 0, 5000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** Taps the row showing [text] in its [id] view (on [clickId] where the row takes taps on an inner view). */
    fun tapRow(list: RecyclerView, id: Int, text: String, clickId: Int = View.NO_ID) {
        // The row index follows rowTexts, so the row must be among the children that layout
        // produced.
        val index = rowTexts(list, id).indexOf(text)
        val row = list.getChildAt(index)
        (row.findViewById<View>(clickId) ?: row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Copies the array's objects into a list under the state lock; the JsonObjects themselves are
     * the server's own.
     */
    fun stored(server: StubServer, key: String): List<JsonObject> = synchronized(server.state()) {
        server.state().getAsJsonArray(key).map { it.asJsonObject }
    }
}

/** The stand-in's devices on the map, followed live; the picked device's tooltip, directions and engine lock. */
@RunWith(AppTestRunner::class)
class MapScreenTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    @Test
    fun activeDevicesAreMarkersAndTheCameraFitsThem() {
        synchronized(server.state()) {
            // Marking the third device inactive leaves two markers.
            server.state().getAsJsonArray("devices")[2].asJsonObject.addProperty("active", 0)
        }
        val activity = MapUi.start(markers = 2)
        assertEquals(setOf("Van 01", "Truck 07"), MapUi.markers(activity).map { (it.tag as Device).name }.toSet())
        val camera = MapUi.map(activity).mGoogleMap.cameraPosition.target
        // The camera centre must land within the area of the two remaining devices.
        assertTrue(camera.latitude in 54.67..54.69 && camera.longitude in 25.22..25.28)
    }

    @Test
    fun liveRefreshMovesMarkersAndTheSelectedDevice() {
        synchronized(server.state()) {
            // The server now reports the third device with group_id 1 before the screen loads.
            server.state().getAsJsonArray("devices")[2].asJsonObject.addProperty("group_id", 1)
        }
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        // Moves device 1 on the server to 54.70, 25.30 at 55 kph.
        server.report(1, 54.70, 25.30, 55)
        // What the updater's timer runs every few seconds.
        activity.sharedViewModel.updateDevicesRequest()
        // An exact comparison: the marker must take the reported latitude unchanged.
        TestBackend.waitFor { MapUi.marker(activity, "Van 01").position.latitude == 54.70 }
        val root = MapUi.map(activity).requireView()
        assertEquals("55 kph", MapUi.text(root, R.id.tvSpeed))
        assertEquals("Ignition", MapUi.text(root, R.id.lblIgnitionName))
        val groups = activity.sharedViewModel.getDevicesCallResult().value!!
        // Each device stays in its own group.
        assertEquals(listOf(listOf("Van 01", "Truck 07"), listOf("Trailer 12")), groups.map { g -> g.items.map { it.name } })
        val inGroups = groups.flatMap { it.items }.first { it.id == 1 }
        // The grouped list sees the new position too, not only the marker.
        assertEquals(25.30, inGroups.lng, 0.0)
        // The tail ends at the current position.
        assertEquals("54.7", inGroups.tail.last().lat)
    }

    @Test
    fun pickingADeviceShowsItsTooltipAndTheMapClickClearsIt() {
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        val root = MapUi.map(activity).requireView()
        assertEquals("Van 01", MapUi.text(root, R.id.tvVehicleName))
        assertEquals("KLM101", MapUi.text(root, R.id.tvDeviceModel))
        assertEquals("42 kph", MapUi.text(root, R.id.tvSpeed))
        assertEquals("On", MapUi.text(root, R.id.tvTotalDistance))
        assertTrue(MapUi.text(root, R.id.tvStopDuration).isNotEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_navigation).visibility)
        // A map click, here at Truck 07's position, clears the selection rather than picking the
        // truck.
        MapUi.map(activity).mGoogleMap.performMapClick(MapUi.marker(activity, "Truck 07").position)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.sharedViewModel.observeSelectedDevice().value)
    }

    @Test
    fun markersArePublishedWithTheDevicesLoadedIcons() {
        val withIcons = mutableListOf<Boolean>()
        // The server answers the first requests only once the list is observed.
        synchronized(server.state()) {
            // The screen is built while the lock is held, so the observer is attached before any
            // device list can arrive.
            val activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
            activity.sharedViewModel.observeDevicesListForMarkers().observeForever { withIcons.add(it.all { d -> d.iconBitmapDescriptor != null }) }
        }
        TestBackend.waitFor { withIcons.isNotEmpty() }
        // The very first list published must already have an icon on every device.
        assertTrue(withIcons[0])
    }

    @Test
    fun backHidesTheDeviceBarAndThenLeaves() {
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        // The first back hides the bar; one second of looper time lets its animation finish.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.bottom_navigation).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun infoWindowOffersDirections() {
        val activity = MapUi.start()
        val map = MapUi.map(activity)
        // Opening the info window is what shows the directions button.
        map.mGoogleMap.performInfoWindowClick(MapUi.marker(activity, "Truck 07"))
        shadowOf(Looper.getMainLooper()).idle()
        map.requireView().findViewById<View>(R.id.fabDirections).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", intent.`package`)
        // The geo URI starts at Truck 07's coordinates.
        assertTrue(intent.data.toString().startsWith("geo:54.6703,25.2204"))
    }

    /**
     * A DOWN with no UP, held for 1.1 s of looper time, is a long hold, and the button acts on the
     * hold alone.
     */
    private fun holdLockButton(activity: MainMapActivity) {
        val fab = MapUi.map(activity).requireView().findViewById<View>(R.id.fabLockUnlock)
        val now = SystemClock.uptimeMillis()
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    @Test
    fun holdingTheLockButtonStopsThenResumesTheEngine() {
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        val fab = MapUi.map(activity).requireView().findViewById<View>(R.id.fabLockUnlock)
        holdLockButton(activity)
        // After the stop command, the button's tag switches to the unlock text, so the second hold
        // sends resume.
        TestBackend.waitFor { MapUi.stored(server, "commands_sent").size == 1 && fab.tag == activity.getString(R.string.sending_unlock_command) }
        holdLockButton(activity)
        TestBackend.waitFor { MapUi.stored(server, "commands_sent").size == 2 }
        assertEquals(listOf("engineStop", "engineResume"), MapUi.stored(server, "commands_sent").map { it["type"].asString })
    }

    @Test
    fun aCancelledHoldSendsNoCommand() {
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        val fab = MapUi.map(activity).requireView().findViewById<View>(R.id.fabLockUnlock)
        val now = SystemClock.uptimeMillis()
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // waitFor must time out after 1 s; a success would mean a command reached the server.
        assertFalse(runCatching { TestBackend.waitFor(1000) { MapUi.stored(server, "commands_sent").isNotEmpty() } }.isSuccess)
    }

    @Test
    fun leavingWhileTheLockCommandIsPendingKeepsItsResult() {
        val controller = Robolectric.buildActivity(MainMapActivity::class.java).setup()
        val activity = controller.get()
        TestBackend.waitFor { MapUi.markers(activity).size == 3 }
        MapUi.pick(activity, "Van 01")
        // The server answers only once the screen is gone.
        synchronized(server.state()) {
            holdLockButton(activity)
            controller.pause().stop().destroy()
        }
        // The locked status for device 1 is kept in the shared view model after the screen is
        // gone.
        TestBackend.waitFor { activity.sharedViewModel.deviceByLockedStatus[1] == true }
    }

    @Test
    fun refusedLockCommandShowsTheError() {
        // Replacing commands with an empty object makes the server refuse the lock command.
        synchronized(server.state()) { server.state().add("commands", JsonObject()) }
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        holdLockButton(activity)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.vehicle_disconnected) }
        // The tag stays on the lock text, so the next hold tries to lock again.
        assertEquals(activity.getString(R.string.sending_lock_command), MapUi.map(activity).requireView().findViewById<View>(R.id.fabLockUnlock).tag)
    }

    @Test
    fun geofencesAreDrawnWhateverFormTheirColourTakes() {
        synchronized(server.state()) {
            val geofences = server.state().getAsJsonArray("geofences")
            // Three copies of the first geofence with ids 10 to 12: no colour, a colour name and a
            // short hex colour.
            listOf(null, "red", "#3a3").forEachIndexed { n, colour ->
                geofences.add(geofences[0].asJsonObject.deepCopy().apply { addProperty("id", 10 + n); addProperty("polygon_color", colour) })
            }
        }
        val map = MapUi.map(MapUi.start()).mGoogleMap
        TestBackend.waitFor { map.polygons.size == 4 }
        // The missing colour gets the seeded geofence's fill, red and #3a3 are parsed to their RGB
        // values, and all four keep the same alpha.
        assertEquals(listOf(0x59629bf7, 0x59629bf7, 0x59ff0000, 0x5933aa33), map.polygons.map { it.fillColor })
    }

    @Test
    fun withoutTheServerTheLastDevicesAndGeofencesComeFromTheDatabase() {
        val first = MapUi.start()
        val dao = AppDatabase.getDatabase(first).devicesDao()
        // The DAO is read on a separate thread joined at once, until the first screen has saved at
        // least one device.
        TestBackend.waitFor { var n = 0; Thread { n = dao.getAllDevices().size }.apply { start(); join() }; n > 0 }
        // With the server stopped, the second screen can get devices and geofences only from the
        // database.
        server.stop()
        val activity = MapUi.start()
        TestBackend.waitFor { MapUi.map(activity).mGoogleMap.polygons.isNotEmpty() }
        assertEquals(setOf("Van 01", "Truck 07", "Trailer 12"), MapUi.markers(activity).map { (it.tag as Device).name }.toSet())
    }
}
