/*
 * Robolectric tests that drive the alerts screen against the server run by the backend rule, then
 * check that server's JSON state. They look at which alerts, custom events and geofences exist
 * after switches are turned on or off. Helpers copy state arrays under the state's lock, fetch a
 * device through NetworkingManager and open the screen for it. An enabled ignition switch counts
 * as the sign that loading has finished. Asynchronous results are polled with TestBackend.waitFor.
 * waitOffMain is used where the main looper must not run in between.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.draw_geofence.DrawGeofenceFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.MapFragment
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Alerts of a device switched on and off, incl. the geofence alert drawn around the device. */
@RunWith(AppTestRunner::class)
class AlertsTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    /**
     * Read through backend on each access rather than cached.
     */
    private val server get() = backend.server

    /**
     * Locks the same state object that the tests lock while editing it. deepCopy gives a snapshot
     * that later server writes cannot change.
     */
    private fun list(key: String): List<JsonObject> =
        synchronized(server.state()) { server.state().getAsJsonArray(key).map { it.asJsonObject.deepCopy() } }

    /**
     * Fetches the device list synchronously with execute(), flattens the groups' items and takes
     * the first match. An unknown name throws NoSuchElementException.
     */
    private fun device(name: String): Device =
        NetworkingManager().getDevices().execute().body()!!.flatMap { it.items }.first { it.name == name }

    private fun openAlerts(name: String): AlertsActivity {
        // The plain Activity only serves as the context for building the intent.
        val intent = AlertsActivity.getIntent(Robolectric.buildActivity(Activity::class.java).get(), device(name))
        val screen = Robolectric.buildActivity(AlertsActivity::class.java, intent).setup().get()
        // The ignition switch is enabled once the device's alerts have loaded; the test steps rely
        // on this sign.
        TestBackend.waitFor { switch(screen, R.id.swIgnAlert).isEnabled }
        return screen
    }

    private fun switch(screen: Activity, id: Int) = screen.findViewById<SwitchCompat>(id)

    /**
     * Results keep this fixed order, so expectations must list switch ids in it, e.g. offline
     * before distance.
     */
    private fun switchesOn(screen: Activity) =
        listOf(R.id.swIgnAlert, R.id.swMotion, R.id.swPowerCut, R.id.swSpeed, R.id.swOffline, R.id.swDistance, R.id.swGeofence)
            .filter { switch(screen, it).isChecked }

    /**
     * The most recent dialog, which is the value dialog a switch just opened.
     */
    private fun <T : View> inDialog(id: Int): T = ShadowDialog.getLatestDialog().findViewById<T>(id)

    /** The saved / deleted dialog, while it shows. */
    private fun resultDialog() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.btnOk) != null }

    /** Waits for the background work of the app without letting the main thread run what it posts back. */
    private fun waitOffMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun mapAlertButtonShowsTheDevicesAlertsAndIgnitionCreatesOnlyTheMissingEvent() {
        // Seeds an ignition-true event before the screen opens, so turning ignition on should add
        // only its false counterpart.
        synchronized(server.state()) {
            server.state().getAsJsonArray("custom_events").add(JsonParser.parseString("""{"id":9000,"user_id":1,
                "protocol":"osmand","message":"Ignição Ligada","show_always":true,
                "conditions":[{"tag":"ignition","type":1,"tag_value":"true"}]}"""))
        }
        val main = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        val map = main.supportFragmentManager.findFragmentById(R.id.mainMapFragmentHost) as MapFragment
        // Three markers means every device of the seeded data has been drawn.
        TestBackend.waitFor { map.isAdded && map.clusterManager.markerCollection.markers.size == 3 }
        // The marker is found through its Device tag.
        map.mGoogleMap.performMarkerClick(map.clusterManager.markerCollection.markers.first { (it.tag as Device).name == "Van 01" })
        map.requireView().findViewById<View>(R.id.fabAddAlert).performClick()
        // The alert button starts AlertsActivity; the test builds it from the intent the main
        // activity recorded.
        val screen = Robolectric.buildActivity(AlertsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.waitFor { switch(screen, R.id.swIgnAlert).isEnabled }

        assertEquals("Van 01", screen.findViewById<TextView>(R.id.tvObjectName).text.toString())
        // With the seeded data, only the speed switch is on for this device.
        assertEquals(listOf(R.id.swSpeed), switchesOn(screen))

        switch(screen, R.id.swIgnAlert).isChecked = true
        TestBackend.waitFor { list("alerts").any { it["name"].asString == "Ignition" } }
        val events = list("custom_events")
        // The seeded event stays first and the new one is appended. That new event copies the
        // seeded protocol and has tag_value "false".
        assertEquals(listOf("Ignição Ligada", "Ignição Desligada"), events.map { it["message"].asString })
        assertEquals("osmand", events[1]["protocol"].asString)
        assertEquals("false", events[1].getAsJsonArray("conditions")[0].asJsonObject["tag_value"].asString)
        val alert = list("alerts").first { it["name"].asString == "Ignition" }
        assertEquals("custom", alert["type"].asString)
        assertEquals(listOf(1), alert.getAsJsonArray("devices").map { it.asInt })
        // The ignition alert is of type custom, tied to device 1 and to both event ids in server
        // order.
        assertEquals(events.map { it["id"].asInt }, alert.getAsJsonArray("events_custom").map { it.asInt })
        TestBackend.waitFor { resultDialog() != null }

        // Off deletes the alert the reloaded list tied to the switch.
        TestBackend.waitFor { switch(screen, R.id.swIgnAlert).tag == alert["id"].asInt }
        // The saved dialog is dismissed first, because resultDialog only sees dialogs that are
        // showing, so the next wait can only be satisfied by the deleted dialog.
        resultDialog()!!.findViewById<View>(R.id.btnOk).performClick()
        switch(screen, R.id.swIgnAlert).isChecked = false
        TestBackend.waitFor { list("alerts").none { it["name"].asString == "Ignition" } }
        TestBackend.waitFor { resultDialog() != null }
    }

    @Test
    fun dialogAlertsSendTheirValuesAndOffDeletesTheExistingOne() {
        val screen = openAlerts("Van 01")

        // Turning speed off removes the device's pre-existing alert, id 1.
        switch(screen, R.id.swSpeed).isChecked = false
        TestBackend.waitFor { list("alerts").none { it["id"].asInt == 1 } }

        switch(screen, R.id.swOffline).isChecked = true
        // A value of 0 is refused with a toast and the switch falls back off. The open dialog is
        // then dismissed by hand before the switch opens a new one.
        inDialog<EditText>(R.id.etInput).setText("0")
        inDialog<View>(R.id.btnPositive).performClick()
        assertEquals(screen.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
        assertFalse(switch(screen, R.id.swOffline).isChecked)
        ShadowDialog.getLatestDialog().dismiss()

        switch(screen, R.id.swOffline).isChecked = true
        inDialog<EditText>(R.id.etInput).setText("30")
        inDialog<View>(R.id.btnPositive).performClick()
        // A value of 30 is accepted and sent as offline_duration.
        TestBackend.waitFor { list("alerts").any { it["type"].asString == "offline_duration" } }
        assertEquals(30, list("alerts").first { it["type"].asString == "offline_duration" }["offline_duration"].asInt)
        // The next switch is only used once the offline alert's id is on its switch and the
        // distance switch is enabled again.
        TestBackend.waitFor { switch(screen, R.id.swOffline).tag != null && switch(screen, R.id.swDistance).isEnabled }

        switch(screen, R.id.swDistance).isChecked = true
        inDialog<EditText>(R.id.etDistance).setText("100")
        inDialog<EditText>(R.id.etPeriod).setText("24")
        inDialog<View>(R.id.btnPositive).performClick()
        TestBackend.waitFor { list("alerts").any { it["type"].asString == "distance" } }
        val distance = list("alerts").first { it["type"].asString == "distance" }
        assertEquals(100, distance["distance"].asInt)
        assertEquals(24, distance["period"].asInt)
        // The distance alert carries an engineStop command, which the dialog did not ask for.
        assertEquals("engineStop", distance.getAsJsonObject("command")["type"].asString)
        TestBackend.waitFor { switch(screen, R.id.swDistance).tag != null }
        assertEquals(listOf(R.id.swOffline, R.id.swDistance), switchesOn(screen))
    }

    @Test
    fun geofenceSwitchDrawsACircleAroundTheDeviceThenAlertsOnIt() {
        val screen = openAlerts("Van 01")
        switch(screen, R.id.swGeofence).isChecked = true
        // Turning the geofence switch on springs it back off at once and starts the drawing screen
        // instead.
        assertFalse(switch(screen, R.id.swGeofence).isChecked)
        // Runs the navigation the switch posted.
        shadowOf(Looper.getMainLooper()).idle()

        val host = screen.supportFragmentManager.findFragmentById(R.id.alertsNav)!!
        val draw = host.childFragmentManager.primaryNavigationFragment as DrawGeofenceFragment
        var map: GoogleMap? = null
        (draw.childFragmentManager.fragments.first { it is SupportMapFragment } as SupportMapFragment).getMapAsync { map = it }
        // One polygon means the circle around the device has been drawn.
        TestBackend.waitFor { map != null && map!!.polygons.size == 1 }
        assertEquals(54.6872, map!!.markers.single().position.latitude, 1e-6)
        // The circle starts with a 200 m radius.
        assertEquals("200 m", draw.requireView().findViewById<TextView>(R.id.tvRadius).text.toString())

        draw.requireView().findViewById<View>(R.id.rbGeofenceInOut).performClick()
        draw.requireView().findViewById<View>(R.id.btnSaveGeofence).performClick()
        TestBackend.waitFor { list("alerts").any { it["type"].asString == "geofence_inout" } }
        // last() is the geofence the save just created.
        val geofence = list("geofences").last()
        assertEquals("circle", geofence["type"].asString)
        assertEquals(200, geofence["radius"].asDouble.toInt())
        assertEquals(54.6872, geofence.getAsJsonObject("center")["lat"].asDouble, 1e-6)
        assertEquals(25.2797, geofence.getAsJsonObject("center")["lng"].asDouble, 1e-6)
        val alert = list("alerts").first { it["type"].asString == "geofence_inout" }
        // The alert is linked to that geofence and to device 1, and carries an alarmArm command.
        assertEquals(listOf(geofence["id"].asInt), alert.getAsJsonArray("geofences").map { it.asInt })
        assertEquals(listOf(1), alert.getAsJsonArray("devices").map { it.asInt })
        assertEquals("alarmArm", alert.getAsJsonObject("command")["type"].asString)

        // Back on the switches, the geofence one now shows the alert.
        TestBackend.waitFor { switch(screen, R.id.swGeofence)?.isChecked == true }
    }

    @Test
    fun anotherDevicesAlertIsNotDeletedByASwitchOfADeviceWithout() {
        val screen = openAlerts("Van 01")
        screen.findViewById<View>(R.id.viewObjectSelect).performClick()
        pickDevice(screen, "Trailer 12")
        // Waits until the other device's switches have loaded, with speed off.
        TestBackend.waitFor { switch(screen, R.id.swIgnAlert).isEnabled && !switch(screen, R.id.swSpeed).isChecked }
        switch(screen, R.id.swSpeed).isChecked = true
        switch(screen, R.id.swSpeed).isChecked = false
        // The short sleep plus idle let any delete that turning speed off could send reach the
        // server before the check. Only alert 1 must be left.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), list("alerts").map { it["id"].asInt })
    }

    @Test
    fun withoutNetworkAnAlertFailsAndTheGeofenceAlertDeleteTakesItsGeofence() {
        val screen = openAlerts("Van 01")
        // ViewModelProvider returns the same model the activity uses, so its LiveData reflects the
        // screen's requests.
        val model = ViewModelProvider(screen)[AlertsViewModel::class.java]
        model.destroyGeofenceAndAlert(1, 2)
        TestBackend.waitFor { model.mDeleteAlertResponse.value is Result.Success }
        // Only geofence 1 remains and the alert list is empty.
        assertEquals(listOf(1), list("geofences").map { it["id"].asInt })
        assertTrue(list("alerts").isEmpty())

        // With the server stopped, the ignition request fails with a "Try again" toast and
        // addGeofenceAndAlert ends in Failure.
        server.stop()
        switch(screen, R.id.swIgnAlert).isChecked = true
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "Try again" }
        model.addGeofenceAndAlert("Fence")
        TestBackend.waitFor { model.mAddAlertGeofenceResponse.value is Result.Failure }
    }

    @Test
    fun drawerAlertsPickADeviceAndFailedAlertsLeaveNothingBehind() {
        val main = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        rowShowing(main.findViewById<ViewGroup>(R.id.rcMenuButtons), main.getString(R.string.alerts)).performClick()
        val screen = Robolectric.buildActivity(AlertsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.viewObjectSelect).performClick()
        // The fragment is taken before the pick, so the name check afterwards proves the same
        // fragment was updated.
        val fragment: Fragment = screen.supportFragmentManager.findFragmentById(R.id.alertsNav)!!.childFragmentManager.primaryNavigationFragment!!
        pickDevice(screen, "Truck 07")
        TestBackend.waitFor { switch(screen, R.id.swIgnAlert).isEnabled }
        assertEquals("Truck 07", fragment.requireView().findViewById<TextView>(R.id.tvObjectName).text.toString())
        assertEquals(listOf(R.id.swSpeed), switchesOn(screen))

        // Motion: its events are made, then the alert is refused (the events were removed meanwhile): the switch rolls back.
        switch(screen, R.id.swMotion).isChecked = true
        // Waits without running the main looper, so the reply to the event requests is not handled
        // before the test empties custom_events.
        waitOffMain { list("custom_events").size == 2 }
        synchronized(server.state()) { server.state().add("custom_events", com.google.gson.JsonArray()) }
        TestBackend.waitFor { !switch(screen, R.id.swMotion).isChecked }
        assertEquals("Something went wrong try again", ShadowToast.getTextOfLatestToast())

        // Battery cut fails the same way but is not rolled back; turning it off then has no alert to delete.
        val toasts = ShadowToast.shownToastCount()
        switch(screen, R.id.swPowerCut).isChecked = true
        // Battery cut creates a single event where motion created two.
        waitOffMain { list("custom_events").size == 1 }
        synchronized(server.state()) { server.state().add("custom_events", com.google.gson.JsonArray()) }
        TestBackend.waitFor { ShadowToast.shownToastCount() == toasts + 1 }
        assertTrue(switch(screen, R.id.swPowerCut).isChecked)
        switch(screen, R.id.swPowerCut).isChecked = false
        shadowOf(Looper.getMainLooper()).idle()
        // Alert 1 is still the only alert, so turning power cut off deleted nothing.
        assertEquals(listOf(1), list("alerts").map { it["id"].asInt })
    }
}
