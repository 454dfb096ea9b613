/*
 * Robolectric tests for the history and dashboard screens reached from the main map's drawer and
 * from the select screen. openFromDrawer taps a drawer item, then runs the device picker activity
 * the main screen starts. It hands the picker's result back with receiveResult and finally builds
 * the HistoryActivity the main screen starts next. startSelect waits until the main screen has
 * stored three devices in the database, opens HistorySelectActivity, and leaves its device dialog
 * showing for pickDevice. One test drives HistoryTripAdapter directly to check how rows behave
 * when reused. Views are read through the recursive findAll and the row, rowWith and text helpers.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.map.ObjectHistoryMap
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.trips.HistoryTripAdapter
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.trips.TripInfoDialog
import android.aldevio.com.gpswoxclientv3.models.history.Trip
import android.aldevio.com.gpswoxclientv3.utils.adapters.MenuItem
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

/** History and dashboard from the drawer, and picking a device and a period. */
@RunWith(AppTestRunner::class)
class HistoryTest {
    /**
     * The rule wraps every test. The server getter reads the rule's server each time it is used.
     */
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    @Test
    fun historyMenuListsTheDevicesTripsAndATripShowsItsPoints() {
        val history = openFromDrawer(MenuItem.History, "Van 01")
        val trips = history.findViewById<RecyclerView>(R.id.rvTrips)
        // Today from 00:00: stop, drive, stop, drive.
        TestBackend.waitFor { trips.adapter?.itemCount == 4 && trips.findViewHolderForAdapterPosition(1) != null }
        // Addresses are looked up in the background (no geocoder here: the coordinates).
        TestBackend.waitFor { text(row(trips, 1), R.id.tvStartLocation).isNotBlank() && text(row(trips, 1), R.id.tvEndLocation).isNotBlank() }
        // Without a geocoder the address is the position, written with five decimals for each
        // coordinate.
        assertEquals("54.67120, 25.22630", text(row(trips, 1), R.id.tvStartLocation))
        assertEquals("54.68050, 25.26020", text(row(trips, 1), R.id.tvEndLocation))
        assertTrue(text(row(trips, 1), R.id.tvDistance).matches(Regex("[0-9.]+ km")))
        // A drive of exactly one hour reads "1h 0min".
        assertEquals("1h 0min", text(row(trips, 1), R.id.tvDuration))

        // Tapping the drive row opens the "TripInfo" sheet in the trips fragment's child manager.
        row(trips, 1).performClick()
        // The trips list is the primary navigation fragment of the nav host in historyNavHost.
        val tripsFragment = history.supportFragmentManager.findFragmentById(R.id.historyNavHost)!!
            .childFragmentManager.primaryNavigationFragment!!
        TestBackend.waitFor { tripsFragment.childFragmentManager.findFragmentByTag("TripInfo")?.view != null }
        val sheet = tripsFragment.childFragmentManager.findFragmentByTag("TripInfo") as TripInfoDialog
        // The sheet lists five points for this drive.
        assertEquals(5, sheet.requireView().findViewById<RecyclerView>(R.id.rvObjectHistoryList).adapter!!.itemCount)
        val map = mapOf(sheet)
        TestBackend.waitFor { map.polylines.isNotEmpty() }
        // The drawn route has the same five points as the list.
        assertEquals(5, map.polylines[0].points.size)
        // A marker for each point plus the start and end flags.
        assertEquals(7, map.markers.size)
    }

    @Test
    fun reusedTripRowsShowTheirOwnTripAndAfternoonTimes() {
        // The application context is wrapped in AppTheme so that the adapter's layouts inflate
        // with theme attributes.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val adapter = HistoryTripAdapter(context)
        // Status 2 rows are stops and status 1 rows are trips, each with its own view type. The
        // unnamed rows carry no address, so the adapter has to look one up.
        val unnamedStop = Trip(status = 2, startPosition = LatLng(54.6701, 25.2201))
        val depot = Trip(status = 2, startLocation = "Depot")
        val drive = Trip(status = 1, startDateTime = "14-03-2024 14:30:0", endDateTime = "14-03-2024 15:05:0",
            startLocation = "Depot", endLocation = "Yard")
        val unnamedDrive = Trip(status = 1, startDateTime = "14-03-2024 16:00:0", endDateTime = "14-03-2024 16:20:0")
        adapter.addAll(arrayListOf(unnamedStop, depot, drive, unnamedDrive))
        val parent = FrameLayout(context)

        // A stop row reused before its address lookup returns keeps the stop it now shows.
        val stop = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        // Binding row 0 starts a lookup for the unnamed stop. Rebinding the same holder to "Depot"
        // comes before that lookup returns.
        adapter.onBindViewHolder(stop, 0)
        adapter.onBindViewHolder(stop, 1)
        // The lookup writes its result into the Trip object itself. Once it has, the late result
        // must not overwrite the row, which now shows "Depot".
        TestBackend.waitFor { unnamedStop.startLocation.isNotBlank() }
        assertEquals("Depot", text(stop.itemView, R.id.tvStopLocation))

        // Afternoon on the 24-hour clock; reused for a trip still being looked up, the row keeps no old address.
        val trip = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2))
        adapter.onBindViewHolder(trip, 2)
        // "14:30:0" must show as 14:30 on the 24-hour clock, not as a 12-hour time.
        assertEquals("14:30", text(trip.itemView, R.id.tvStartTime))
        assertEquals("15:05", text(trip.itemView, R.id.tvEndTime))
        // The holder still shows "Depot" and "Yard" from the drive. Binding it to a trip with no
        // addresses must blank both fields.
        adapter.onBindViewHolder(trip, 3)
        assertEquals("", text(trip.itemView, R.id.tvStartLocation))
        assertEquals("", text(trip.itemView, R.id.tvEndLocation))
    }

    @Test
    fun dashboardMenuOpensTheMapWithTheRouteAndTotals() {
        // The Dashboard item lands on ObjectHistoryMap as the nav host's primary fragment.
        val history = openFromDrawer(MenuItem.Dashboard, "Van 01")
        val mapScreen = history.supportFragmentManager.findFragmentById(R.id.historyNavHost)!!
            .childFragmentManager.primaryNavigationFragment as ObjectHistoryMap
        // mGoogleMap is nullable until the map is ready, hence the safe calls.
        TestBackend.waitFor { mapScreen.mGoogleMap?.polylines?.isNotEmpty() == true }
        val view = mapScreen.requireView()
        assertEquals("Van 01", text(view, R.id.tvDeviceName))
        assertTrue(text(view, R.id.tvDistanceSum).matches(Regex("[0-9.]+ km")))
        assertTrue(text(view, R.id.tvMoveDuration).contains("min"))
        val route = mapScreen.mGoogleMap!!.polylines[0].points
        val markers = mapScreen.mGoogleMap!!.markers
        // Every point as a dot plus the start and end flags.
        assertEquals(route.size + 2, markers.size)
        // The flags are added after the dots: the start flag is second to last, at the first route
        // point, and the end flag is last, at the last point.
        assertEquals(route.first(), markers[markers.size - 2].position)
        assertEquals(route.last(), markers.last().position)
    }

    @Test
    fun selectScreenOpensHistoryForThePickedDeviceAndPeriod() {
        // startSelect returns with the device dialog already showing.
        val select = startSelect()
        pickDevice(select, "Trailer 12")
        // Its only position is two days old: from three days ago at 08:30.
        select.findViewById<View>(R.id.cvBtnSelectDateFrom).performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val min = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -30) }.timeInMillis
        // Both sides take "now" at slightly different moments, so 30 days back is matched within
        // one minute.
        assertTrue(Math.abs(datePicker.datePicker.minDate - min) < 60_000)
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -3) }
        // Calendar.MONTH is zero-based, the same as DatePicker, so it is passed unchanged.
        datePicker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH))
        // Confirming the date opens the time picker.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog }
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        timePicker.updateTime(8, 30)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.waitFor { !timePicker.isShowing }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(from.time)
        // The chosen start is shown as "yyyy-MM-dd HH:mm".
        assertEquals("$day 08:30", text(select.window.decorView, R.id.tvSelectedDateFromValue))

        val trips = openHistoryFromSelect(select).findViewById<RecyclerView>(R.id.rvTrips)
        // That period holds one trip for Trailer 12.
        TestBackend.waitFor { trips.adapter?.itemCount == 1 }
    }

    // ---------------------------------------------------------------- helpers

    /** The drawer item, then the device picker it opens, as a user taps them; returns the history screen. */
    private fun openFromDrawer(item: MenuItem, deviceName: String): HistoryActivity {
        val main = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        // The navigation fragment may be nested, so it is searched for through all child managers.
        TestBackend.waitFor { navigation(main.supportFragmentManager)?.view != null }
        val menu = navigation(main.supportFragmentManager)!!.requireView().findViewById<RecyclerView>(R.id.rcMenuButtons)
        // Waits for row 3, the highest index the list below can choose.
        TestBackend.waitFor { menu.findViewHolderForAdapterPosition(3) != null }
        // The row index is the item's place in this fixed order, so the menu is expected to show
        // its first four rows in this order.
        menu.findViewHolderForAdapterPosition(
            listOf(MenuItem.History, MenuItem.Commands, MenuItem.Alert, MenuItem.Dashboard).indexOf(item)
        )!!.itemView.performClick()

        // The main screen starts the picker for a result. The test builds the picker itself from
        // that intent.
        val pickerIntent = shadowOf(main).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(ObjectListActivity::class.java, pickerIntent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rvObjectList)
        TestBackend.waitFor { rowWith(list, deviceName) != null }
        rowWith(list, deviceName)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Feeding the picker's result back is what makes the main screen start the history screen.
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        val historyIntent = shadowOf(main).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, historyIntent.component!!.className)
        return Robolectric.buildActivity(HistoryActivity::class.java, historyIntent).setup().get()
    }

    /**
     * Depth-first over fragments and their child managers. It returns the first NavigationFragment
     * found, or null if there is none.
     */
    private fun navigation(fm: FragmentManager): Fragment? =
        fm.fragments.firstNotNullOfOrNull { it as? NavigationFragment ?: navigation(it.childFragmentManager) }

    /** The map has been seen (it stores the devices the select screen offers); the select screen is started directly. */
    private fun startSelect(): HistorySelectActivity {
        val main = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        val dao = AppDatabase.getDatabase(main).devicesDao()
        // Queried on another thread, because Room refuses main-thread queries unless they are
        // allowed. It polls until all three devices are stored.
        TestBackend.waitFor { Executors.newSingleThreadExecutor().submit<Int> { dao.getAllIndividualDevices().size }.get() == 3 }
        val select = Robolectric.buildActivity(HistorySelectActivity::class.java).setup().get()
        // Clicks again on each poll until a dialog is showing.
        TestBackend.waitFor {
            select.findViewById<View>(R.id.cvBtnSelectDevice).performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        return select
    }

    /** The device card opens the search dialog; typing narrows it, a tap picks. */
    private fun pickDevice(select: HistorySelectActivity, name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        // The first ListView anywhere in the dialog's view tree.
        val list = findAll(dialog.window!!.decorView).filterIsInstance<ListView>().first()
        TestBackend.waitFor { list.adapter.count == 3 }
        // Adapter items are compared to the name as they stand, so each item must equal the plain
        // device name.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        // A null row view is passed; only the position and id are used to pick.
        list.performItemClick(null, index, index.toLong())
        TestBackend.waitFor { true }
        assertEquals(name, text(select.window.decorView, R.id.tvSelectedDeviceName))
    }

    private fun openHistoryFromSelect(select: HistorySelectActivity): HistoryActivity {
        // The search button starts HistoryActivity. The test then builds it from the intent that
        // was recorded.
        select.findViewById<View>(R.id.fabSearch).performClick()
        val intent = shadowOf(select).nextStartedActivity
        return Robolectric.buildActivity(HistoryActivity::class.java, intent).setup().get()
    }

    private fun mapOf(sheet: TripInfoDialog): GoogleMap {
        var map: GoogleMap? = null
        val fragment = sheet.childFragmentManager.findFragmentById(R.id.mapContainer) as SupportMapFragment
        // The map callback may come later, so the test waits until it has set the map.
        fragment.getMapAsync { map = it }
        TestBackend.waitFor { map != null }
        return map!!
    }

    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Only attached children are searched, so a row that has not been laid out yields null.
     */
    private fun rowWith(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { row -> findAll(row).any { it is TextView && it.text.toString() == text } }

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /**
     * Pre-order: the view itself, then every descendant.
     */
    private fun findAll(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it)) } else listOf()
}
