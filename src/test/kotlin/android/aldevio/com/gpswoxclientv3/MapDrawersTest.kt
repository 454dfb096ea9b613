/*
 * Exercises the map screen's bottom sheets, events drawer and map-type sheet with a signed-in
 * session from the TestBackend.SignedIn rule. Tests edit the server's JSON state under its lock
 * before starting the screen, then compare what the screen shows with that state. MapUi.start
 * builds MainMapActivity and waits for markers, a device is picked by a marker click, and
 * bottom-navigation items swap the fragment held in flContainer. Robolectric draws nothing here,
 * so the drawer's slide is stepped by settle and lists are laid out by MapUi.rowTexts. Scroll and
 * refresh callbacks are fired through reflection. Page counts assume the server pages events 20 at
 * a time.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.MapTypeFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.ui.NotificationsFragment
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The picked device's info sheet and events, the events drawer, the map-type sheet and layers, zoom. */
@RunWith(AppTestRunner::class)
class MapDrawersTest {
    /**
     * A JUnit rule, so each test gets a signed-in session and a server whose state it can edit.
     */
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    /**
     * Runs all main-looper work that is already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the drawer's slide run to its end: nothing draws here, so its scroller is stepped by hand. */
    private fun settle(drawer: DrawerLayout) = repeat(4) {
        // Each step moves the clock 400 ms and then calls computeScroll, which advances the
        // drawer's drag helper; four steps cover 1.6 s of slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        drawer.computeScroll()
    }

    private fun bottomItem(activity: MainMapActivity, id: Int) {
        // Setting selectedItemId fires the item-selected listener as a tap would, and that
        // replaces the sheet fragment.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
    }

    /**
     * The view of whatever fragment sits in flContainer now; the !! fails the test when no sheet
     * is shown.
     */
    private fun sheet(activity: MainMapActivity) = activity.supportFragmentManager.findFragmentById(R.id.flContainer)!!.requireView()

    @Test
    fun infoSheetShowsSensorsServicesAndThePermittedQrCode() {
        // The stored checklist permission with view set to true is what lets the QR code card
        // show.
        ShPref.put("key_checklist_qr_code", "{\"view\":true,\"edit\":true,\"remove\":true}")
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        bottomItem(activity, R.id.deviceInfoFragment)
        val root = sheet(activity)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContainer) is DeviceInfoFragment)
        assertEquals("Van 01", MapUi.text(root, R.id.deviceName))
        // The rows keep the order of the server's sensors for Van 01.
        assertEquals(listOf("Ignition", "Fuel", "Battery", "Odometer"), MapUi.rowTexts(root.findViewById(R.id.rvSensors), R.id.tvSensorName))
        assertEquals(listOf("Oil change", "Insurance"), MapUi.rowTexts(root.findViewById(R.id.rvServices), R.id.tvSensorName))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.cvDeviceQrCodeContainer).visibility)
    }

    @Test
    fun infoSheetOfADeviceWithoutSensorsOrServicesShowsNoneOfThePreviousOnes() {
        // Empties the sensors of the third device, the one the test later selects as Trailer 12,
        // before the screen loads.
        synchronized(server.state()) { server.state().getAsJsonArray("devices")[2].asJsonObject.add("sensors", JsonArray()) }
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        bottomItem(activity, R.id.deviceInfoFragment)
        val root = sheet(activity)
        // Waiting for Van 01's four sensors first makes the later zero a real change rather than a
        // list that was never filled.
        TestBackend.waitFor { root.findViewById<RecyclerView>(R.id.rvSensors).adapter!!.itemCount == 4 }
        // Selects through the shared view model instead of a marker; the sheet must clear both
        // lists rather than keep Van 01's rows.
        activity.sharedViewModel.setSelectedDevice(activity.sharedViewModel.observeDevicesListForMarkers().value!!.first { it.name == "Trailer 12" })
        TestBackend.waitFor {
            root.findViewById<RecyclerView>(R.id.rvSensors).adapter!!.itemCount == 0 && root.findViewById<RecyclerView>(R.id.rvServices).adapter!!.itemCount == 0
        }
    }

    /** The events sheet of Van 01, with 23 events on the server, showing its first page of 20. */
    private fun vanEventsSheet(): Pair<MainMapActivity, RecyclerView> {
        // Adds 20 copies of Van 01's first event, with ids 201 to 220 and one January day each,
        // giving the van 23 events, one more than fits in the first page of 20.
        synchronized(server.state()) {
            val events = server.state().getAsJsonArray("events")
            val van = events.first { it.asJsonObject["device_id"].asInt == 1 }.asJsonObject
            for (n in 1..20) events.add(van.deepCopy().apply { addProperty("id", 200 + n); addProperty("time", "2020-01-%02d 10:00:00".format(n)) })
        }
        val activity = MapUi.start()
        MapUi.pick(activity, "Van 01")
        bottomItem(activity, R.id.deviceEventsFragment)
        val list = sheet(activity).findViewById<RecyclerView>(R.id.rcDeviceEvents)
        // Only the first page of 20 is shown until the end of the list is reached.
        TestBackend.waitFor { list.adapter!!.itemCount == 20 }
        return activity to list
    }

    @Test
    fun eventsSheetListsTheSelectedDevicesEventsAndFollowsANewSelection() {
        val (activity, list) = vanEventsSheet()
        assertEquals("Van 01 " + activity.getString(R.string.events), MapUi.text(sheet(activity), R.id.tvDeviceNameEvents))
        // The end of the list brings the next page.
        val scroll = sheet(activity).findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer)
        // Runs pending work, layout included, so the child's bottom is a real offset to scroll to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        scroll.scrollTo(0, scroll.getChildAt(0).bottom)
        // The hidden ViewTreeObserver method is called through reflection to deliver the
        // scroll-changed callback the sheet listens on.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        // The second page adds the remaining 3 events: 20 + 3 = 23.
        TestBackend.waitFor { list.adapter!!.itemCount == 23 }
        activity.sharedViewModel.setSelectedDevice(activity.sharedViewModel.observeDevicesListForMarkers().value!!.first { it.name == "Truck 07" })
        // The expected count is taken from the server's own events for device id 2, so a new
        // selection must swap the list to that device's events.
        TestBackend.waitFor { list.adapter!!.itemCount == MapUi.stored(server, "events").count { it["device_id"].asInt == 2 } }
    }

    @Test
    fun eventsSheetsMoreButtonLoadsTheNextPageAndKeepsTheSession() {
        val (activity, list) = vanEventsSheet()
        // The more button is the other way to page; afterwards the screen must still be open and
        // the session hash unchanged.
        sheet(activity).findViewById<View>(R.id.fabMoreEvents).performClick()
        TestBackend.waitFor { list.adapter!!.itemCount == 23 }
        assertFalse(activity.isFinishing)
        assertEquals(TestBackend.HASH, ShPref.getString("user_hash_key_api"))
    }

    @Test
    fun eventsDrawerListsAllEventsAndPullToRefreshReloads() {
        val activity = MapUi.start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        // The button opens the drawer on the END side, which settle then slides fully open.
        MapUi.map(activity).requireView().findViewById<View>(R.id.fabNotificationsDrawer).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flNotificationsContainer) as NotificationsFragment
        // The first load shows all 5 events the server holds for every device.
        TestBackend.waitFor { fragment.notificationsAdapter.itemCount == 5 }
        synchronized(server.state()) {
            // Adds a sixth event, for device 2, after the first load, so only a reload can show
            // it.
            server.state().getAsJsonArray("events").add(JsonObject().apply {
                addProperty("id", 6); addProperty("device_id", 2); addProperty("type", "overspeed")
                addProperty("message", "Overspeed 95 kph"); addProperty("time", "-1m")
                addProperty("latitude", 54.69); addProperty("longitude", 25.25)
            })
        }
        val refresh = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestBackend.waitFor { fragment.notificationsAdapter.itemCount == 6 }
        assertTrue(fragment.notificationsAdapter.currentList.any { it.id == 6 })
        // A tap closes the drawer and marks the event on the map.
        val event = fragment.notificationsAdapter.currentList[0]
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcNotifications)
        // Called for its effect only: it idles and lays the list out, so row 0 exists as a child
        // view.
        MapUi.rowTexts(list, R.id.tvNotificationTitle)
        list.getChildAt(0).performClick()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        // single fails if the tap left no Event-tagged marker on the map, or more than one.
        val marker = MapUi.map(activity).mGoogleMap.markers.single { it.tag is Event }
        assertEquals(event.id, (marker.tag as Event).id)
        assertEquals(event.latitude, marker.position.latitude, 1e-6)
        assertEquals(event.longitude, marker.position.longitude, 1e-6)
    }

    @Test
    fun aRecreatedScreenHasOneEventsDrawer() {
        val controller = Robolectric.buildActivity(MainMapActivity::class.java).setup()
        // Recreating must not add a second NotificationsFragment next to the restored one.
        controller.recreate()
        idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is NotificationsFragment })
    }

    /** The map's events drawer, with [extra] events more on the server, once it shows its first page. */
    private fun eventsDrawer(extra: Int): Pair<MainMapActivity, NotificationsFragment> {
        synchronized(server.state()) {
            val events = server.state().getAsJsonArray("events")
            // Copies event 0 extra times with ids from 101 upward; with the 5 seeded events, extra
            // 20 gives 25 in total and extra 40 gives 45.
            for (n in 1..extra) events.add(events[0].asJsonObject.deepCopy().apply { addProperty("id", 100 + n); addProperty("time", "-${n}h") })
        }
        val activity = MapUi.start()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flNotificationsContainer) as NotificationsFragment
        TestBackend.waitFor { fragment.notificationsAdapter.itemCount == 20 }
        return activity to fragment
    }

    @Test
    fun eventsDrawerLoadsTheNextPageAtTheEndOfTheList() {
        val (_, fragment) = eventsDrawer(20)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcNotifications)
        // A large scrollBy reaches the end of the list, which loads the next page: 20 + 5 = 25 for
        // eventsDrawer(20).
        list.scrollBy(0, 100_000)
        TestBackend.waitFor { fragment.notificationsAdapter.itemCount == 25 }
    }

    @Test
    fun eventsDrawerStillLoadsEachPageAfterItsViewIsRecreated() {
        val (activity, fragment) = eventsDrawer(40)
        // Detach and attach destroy and rebuild the fragment's view while keeping the fragment
        // instance and its adapter.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        idle()
        assertEquals(20, fragment.notificationsAdapter.itemCount)
        // With 45 events the pages reach 40 and then 45; each page must still load through the
        // rebuilt view.
        for (count in listOf(40, 45)) {
            fragment.requireView().findViewById<RecyclerView>(R.id.rcNotifications).scrollBy(0, 100_000)
            TestBackend.waitFor { fragment.notificationsAdapter.itemCount == count }
        }
        // Distinct ids show that no page was added twice after the view was rebuilt.
        assertEquals(45, fragment.notificationsAdapter.currentList.map { it.id }.distinct().size)
    }

    @Test
    fun mapTypeSheetSetsTypeAndLayersFromTheServersDataAndKeepsThem() {
        val activity = MapUi.start()
        val map = MapUi.map(activity).mGoogleMap
        TestBackend.waitFor { map.polygons.isNotEmpty() }
        // Geofences load hidden until their layer is switched on.
        assertFalse(map.polygons[0].isVisible)
        activity.findViewById<View>(R.id.fabMapType).performClick()
        idle()
        val sheet = (activity.supportFragmentManager.findFragmentByTag("map_type_dialog_fragment") as MapTypeFragment).requireView()
        // The Satellite row takes taps on its llRoot container rather than the row itself.
        MapUi.tapRow(sheet.findViewById(R.id.rcMapType), R.id.tvImageName, "Satellite", R.id.llRoot)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        val layers = sheet.findViewById<RecyclerView>(R.id.rcUtilities)
        // Each layer row is tapped once to switch that layer on.
        for (layer in listOf(R.string.geofences, R.string.tails, R.string.poi))
            MapUi.tapRow(layers, R.id.tvImageName_s, activity.getString(layer), R.id.llRoot_s)
        assertTrue(map.polygons[0].isVisible)
        // Depot is the geofence drawn as a polygon, its name as a label marker.
        assertEquals(1, map.polygons.size)
        // Tails and POIs draw only after their data arrives, so they are waited for rather than
        // asserted at once.
        TestBackend.waitFor { map.polylines.size == 2 }
        TestBackend.waitFor { map.markers.map { it.title }.containsAll(listOf("Fuel station", "Warehouse")) }

        // A second screen must start with the same type and layers, showing they were stored
        // rather than only held by the first screen.
        val again = MapUi.start()
        val map2 = MapUi.map(again).mGoogleMap
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map2.mapType)
        TestBackend.waitFor { map2.polygons.isNotEmpty() && map2.polygons[0].isVisible && map2.polylines.size == 2 }
    }

    @Test
    fun poisAreDrawnWhenAnIconIsNotFound() {
        // Points the second map icon at a path the server does not serve, so fetching that icon
        // fails.
        synchronized(server.state()) { server.state().getAsJsonArray("map_icons")[1].asJsonObject.addProperty("path", "images/map_icons/gone.svg") }
        // Switches the POI layer on through its stored flag instead of through the sheet.
        ShPref.put("pois_status_selected", true)
        val map = MapUi.map(MapUi.start()).mGoogleMap
        TestBackend.waitFor { map.markers.map { it.title }.containsAll(listOf("Fuel station", "Warehouse")) }
    }

    @Test
    fun zoomButtonsZoomTheMap() {
        val activity = MapUi.start()
        val map = MapUi.map(activity)
        idle()
        // Plus adds one zoom level and two minus taps take off two, so the end is one below the
        // start.
        val zoom = map.mGoogleMap.cameraPosition.zoom
        map.requireView().findViewById<View>(R.id.fabPlus).performClick()
        idle()
        assertEquals(zoom + 1, map.mGoogleMap.cameraPosition.zoom, 0.01f)
        map.requireView().findViewById<View>(R.id.fabMinus).performClick()
        map.requireView().findViewById<View>(R.id.fabMinus).performClick()
        idle()
        assertEquals(zoom - 1, map.mGoogleMap.cameraPosition.zoom, 0.01f)
    }
}
