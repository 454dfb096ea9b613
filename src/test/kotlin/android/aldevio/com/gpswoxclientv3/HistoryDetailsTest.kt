/*
 * Robolectric tests for the history details screen, run against a signed-in test backend rule.
 * Each test builds a period as JSON with start, opens HistoryDetailsActivity, and waits for the
 * route timeline to fill. It then moves between the map, graph and log destinations by setting the
 * bottom navigation's selected item, and reads the shown one with current. Timing is driven by
 * polling with TestBackend.waitFor and by idling the main looper, which advances the map playback.
 * The log test first adds 250 positions to the server state under its lock, so that the messages
 * arrive in two pages.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log.LogDialogFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log.LogFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.map.HistoryMapFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.models.history.ItemClas
import android.aldevio.com.gpswoxclientv3.utils.adapters.HistoryTimelineAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** A device's history for a period: route timeline, map playback, sensor graph, message log. */
@RunWith(AppTestRunner::class)
class HistoryDetailsTest {
    /**
     * The rule wraps every test. server is a getter, so each read goes to the rule's server at
     * that moment and is not captured when the class is built.
     */
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    @Test
    fun weekHistoryShowsTheRouteTimelineAndPlaysItOnTheMap() {
        val screen = open(1)
        val timeline = screen.findViewById<RecyclerView>(R.id.rcHistoryTimeline)
        // Row 1 must be laid out before row() is called, because row() dereferences the holder
        // with !! and would throw on a row not yet bound.
        TestBackend.waitFor { timeline.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Start", text(row(timeline, 0), R.id.tvTimelineStatus))
        assertEquals("Stop", text(row(timeline, 1), R.id.tvTimelineStatus))
        assertEquals("Van 01", text(row(timeline, 0), R.id.tvTimelineDeviceName))

        // Tapping the stop row switches the screen to the map destination.
        row(timeline, 1).performClick()
        TestBackend.waitFor { current(screen) is HistoryMapFragment }
        val map = current(screen) as HistoryMapFragment
        // Waits until the map view exists and there is one polyline per timeline entry, so the
        // route is fully drawn before playback starts.
        TestBackend.waitFor { map.view != null && (map.mGoogleMap.polylines.size) == timeline.adapter!!.itemCount }
        val view = map.requireView()
        view.findViewById<View>(R.id.fabPlay).performClick()
        // After Play the last marker on the map is taken as the moving one. Every later check
        // follows this same object, including its removal on Stop.
        val moving = map.mGoogleMap.markers.last()
        val start = moving.position
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.llInfoContainer).visibility)
        // While playback runs, Play is disabled, so it cannot be started twice.
        assertTrue(!view.findViewById<View>(R.id.fabPlay).isEnabled)
        // Speed is pressed before the clock moves; 4000 ms of main-looper time must then carry the
        // marker away from where Play put it.
        view.findViewById<View>(R.id.fabSpeed).performClick()
        // idleFor advances Robolectric's main-looper clock and runs all delayed work that falls
        // due, which stands in for real time passing during playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertNotEquals(start, moving.position)
        assertTrue(text(view, R.id.tvDeviceMomentSpeed).endsWith(" kph"))

        // Pause re-enables Play.
        view.findViewById<View>(R.id.fabPause).performClick()
        assertTrue(view.findViewById<View>(R.id.fabPlay).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))   // the step under way ends
        // Sampled only after the step under way has ended, so the next 4000 ms must leave the
        // marker exactly here.
        val paused = moving.position
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertEquals(paused, moving.position)

        view.findViewById<View>(R.id.fabPlay).performClick()
        // Stop right after Play must hide the info panel and remove the moving marker from the
        // map.
        view.findViewById<View>(R.id.fabStop).performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.llInfoContainer).visibility)
        assertTrue(!map.mGoogleMap.markers.contains(moving))

        // Played to the last point, then paused.
        view.findViewById<View>(R.id.fabPlay).performClick()
        // Ten minutes of looper time is enough to play the whole week to its last point. Pausing
        // afterwards must still leave Play enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        view.findViewById<View>(R.id.fabPause).performClick()
        assertTrue(view.findViewById<View>(R.id.fabPlay).isEnabled)
    }

    /** An entry that comes again with a status title that has no string of its own is redrawn with that title. */
    @Test
    fun timelineRedrawsAnEntryWithAStatusTitleOfItsOwn() {
        // The same device 1 week as the first test.
        val timeline = open(1).findViewById<RecyclerView>(R.id.rcHistoryTimeline)
        TestBackend.waitFor { timeline.findViewHolderForAdapterPosition(0) != null }
        val adapter = timeline.adapter as HistoryTimelineAdapter
        val start = adapter.currentList[0]
        // A copy of the first entry whose only item class keeps its status but carries the title
        // "Parked". Submitting it as a new list makes the adapter see a changed item and bind it
        // again.
        adapter.submitList(listOf(start.copy(itemClass = listOf(ItemClas(start.status, "parked", "Parked")))))
        TestBackend.waitFor {
            // Each poll idles the looper for 100 ms so the list diff and the rebind can run before
            // the row is read.
            JobUi.settle()
            timeline.findViewHolderForAdapterPosition(0)?.let { text(it.itemView, R.id.tvTimelineStatus) } == "Parked"
        }
    }

    @Test
    fun graphOffersSpeedAltitudeAndTheDeviceSensors() {
        val screen = open(1)
        // Waits until the history has loaded before switching away from the timeline.
        TestBackend.waitFor { screen.findViewById<RecyclerView>(R.id.rcHistoryTimeline).adapter!!.itemCount > 0 }
        // Setting selectedItemId navigates exactly as a tap on that bottom item would.
        screen.findViewById<BottomNavigationView>(R.id.navBottomHistory).selectedItemId = R.id.graphFragment
        TestBackend.waitFor { current(screen).view != null }
        val view = current(screen).requireView()
        val chart = view.findViewById<LineChart>(R.id.lineChart)
        // Speed first: the top speed of the week is 92.
        TestBackend.waitFor { chart.data != null }
        assertEquals("Speed", text(view, R.id.tvSelectedSensorName))
        assertEquals(92f, chart.data!!.dataSets[0].entries.maxOf { it.value })

        view.findViewById<View>(R.id.cvBtnSelectSensorGraph).performClick()
        val selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The fixed Speed and Altitude entries come first, then the device's sensors. Index 2 is
        // therefore Fuel.
        assertEquals(listOf("Speed", "Altitude", "Fuel", "Battery"), selector.items.map { it.toString() })
        selector.clickOnItem(2)
        // 54 is a value that only the fuel data set is expected to hold, so its appearance shows
        // the chart has switched.
        TestBackend.waitFor { chart.data!!.dataSets[0].entries.map { it.value }.contains(54f) }
        assertEquals("Fuel", text(view, R.id.tvSelectedSensorName))
    }

    @Test
    fun logShowsTheSummaryPagesMessagesAndOpensOne() {
        // 250 more positions three days ago: two pages of 200.
        val base = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -3) }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // The server state object is locked while it is changed, as JobUi.stored does when it
        // reads it.
        synchronized(server.state()) {
            val history = server.state().getAsJsonArray("history")
            // The positions are one minute apart, with ids from 1000 and the latitude rising 0.001
            // per point. For example, k = 249 gives 54.849.
            for (k in 0 until 250) {
                val p = JsonObject()
                p.addProperty("id", 1000 + k)
                p.addProperty("device_id", 1)
                p.addProperty("time", format.format(base.time))
                p.addProperty("lat", 54.6 + k / 1000.0)
                p.addProperty("lng", 25.2)
                p.addProperty("speed", 30)
                p.addProperty("course", 0)
                p.addProperty("altitude", 100)
                history.add(p)
                base.add(Calendar.MINUTE, 1)
            }
        }
        val screen = open(1)
        TestBackend.waitFor { screen.findViewById<RecyclerView>(R.id.rcHistoryTimeline).adapter!!.itemCount > 0 }
        screen.findViewById<BottomNavigationView>(R.id.navBottomHistory).selectedItemId = R.id.logFragment
        TestBackend.waitFor { current(screen).view != null }
        val view = current(screen).requireView()
        val log = view.findViewById<RecyclerView>(R.id.rcLog)
        // The first page holds 200 messages.
        TestBackend.waitFor { log.adapter!!.itemCount == 200 }
        val firstPage = (current(screen) as LogFragment).sharedViewModel.observeHistoryMessagesData().value!!
        val firstPageSize = firstPage.size
        assertTrue(text(view, R.id.tvDistanceSum).endsWith(" km"))
        assertTrue(text(view, R.id.tvTopSpeed).endsWith(" kph"))

        // Scrolled to the bottom: the next page.
        val scroll = view.findViewById<NestedScrollView>(R.id.nsvLogContainer)
        // The content must be taller than the viewport before there is a bottom to scroll to.
        TestBackend.waitFor { scroll.getChildAt(0).bottom > scroll.height }
        // Scrolling by the child's bottom minus the viewport height lands exactly at the end.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // dispatchOnScrollChanged is not public, so it is called by reflection. This notifies the
        // scroll-changed listeners of the view tree observer after scrollTo.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(scroll.viewTreeObserver)
        // The second page brings the shown total from 200 to 261.
        TestBackend.waitFor { log.adapter!!.itemCount == 261 }
        // The list published for the first page is left as it was.
        assertEquals(firstPageSize, firstPage.size)

        log.scrollToPosition(0)
        TestBackend.waitFor { log.findViewHolderForAdapterPosition(0) != null }
        val first = log.findViewHolderForAdapterPosition(0)!!.itemView
        // Tapping a message opens a LogDialogFragment tagged "detailedLog" in the log fragment's
        // parent manager.
        first.performClick()
        TestBackend.waitFor { (current(screen).parentFragmentManager.findFragmentByTag("detailedLog") as? LogDialogFragment)?.view != null }
        val dialog = current(screen).parentFragmentManager.findFragmentByTag("detailedLog")!!.requireView()
        // The dialog shows the same time as the tapped row.
        assertEquals(text(first, R.id.TV_Time), text(dialog, R.id.tvLogTime))
    }

    @Test
    fun leavingTheScreenWhileLogMessagesAreFilteredDoesNotCrash() {
        // Keeps the controller, so the test can drive the lifecycle down to destroy.
        val started = start(1)
        val screen = started.get()
        TestBackend.waitFor { screen.findViewById<RecyclerView>(R.id.rcHistoryTimeline).adapter!!.itemCount > 0 }
        screen.findViewById<BottomNavigationView>(R.id.navBottomHistory).selectedItemId = R.id.logFragment
        TestBackend.waitFor { current(screen).view != null }
        val logFragment = current(screen) as LogFragment
        val log = logFragment.requireView().findViewById<RecyclerView>(R.id.rcLog)
        TestBackend.waitFor { log.adapter!!.itemCount > 0 }
        val shown = log.adapter!!.itemCount

        // One more message arrives, and the user leaves before it has been filtered.
        val messages = logFragment.sharedViewModel.historyMessages
        // Appends a copy of the first message that has a time. A new list is assigned, so
        // observers receive it as a fresh value.
        messages.value = messages.value!! + messages.value!!.first { it.time != "" }
        started.pause().stop().destroy()
        // The fragment's view has been released by the time filtering would finish.
        assertEquals(null, logFragment.view)
        // Filtering still completes into the adapter after destroy, and the test passes only if
        // nothing throws on the way.
        TestBackend.waitFor { log.adapter!!.itemCount == shown + 1 }
    }

    @Test
    fun emptyHistoryClosesTheScreen() {
        // Trailer 12 has no positions today.
        val screen = open(3, days = 0)
        // With nothing to show, the activity finishes itself.
        TestBackend.waitFor { screen.isFinishing }
    }

    /**
     * Returns the activity of a controller that has already been set up.
     */
    private fun open(deviceId: Int, days: Int = 7): HistoryDetailsActivity = start(deviceId, days).get()

    /** As the device actions start it: the period from [days] ago (0: today from 00:00) until now, as JSON in "data". */
    private fun start(deviceId: Int, days: Int = 7): ActivityController<HistoryDetailsActivity> {
        // With days = 0 the start moves to 00:00 today. The seconds are left as they are because
        // only HH:mm is sent. Any other value goes back that many whole days from now.
        val from = Calendar.getInstance()
        if (days == 0) {
            from.set(Calendar.HOUR_OF_DAY, 0)
            from.set(Calendar.MINUTE, 0)
        } else from.add(Calendar.DAY_OF_YEAR, -days)
        val to = Calendar.getInstance()
        // Date and time go as separate yyyy-MM-dd and HH:mm strings for both ends of the period.
        val data = HistorySelectActivity.DeviceHistoryData()
        data.device_id = deviceId
        data.from_date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(from.time)
        data.from_time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(from.time)
        data.to_date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(to.time)
        data.to_time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(to.time)
        val intent = Intent(RuntimeEnvironment.getApplication(), HistoryDetailsActivity::class.java)
            .putExtra("data", Gson().toJson(data))
        // setup() takes the activity through create, start, resume and becoming visible before it
        // is returned.
        return Robolectric.buildActivity(HistoryDetailsActivity::class.java, intent).setup()
    }

    /**
     * The nav host in historyNavigationFragmentContainer holds the shown destination as its child
     * manager's primary navigation fragment. Both !! throw while either is absent.
     */
    private fun current(screen: HistoryDetailsActivity): Fragment =
        screen.supportFragmentManager.findFragmentById(R.id.historyNavigationFragmentContainer)!!
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * Only rows that are laid out have a holder, so callers wait first.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
}
