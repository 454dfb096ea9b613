/*
 * Tests of AddEditObjectActivity: editing a device on its info, tail and accuracy tabs, adding a
 * device, and choosing an icon through IconSelectActivity. openEditScreen runs the map screen
 * first, so devices are loaded and the edit option lists sit in the Room database. It then builds
 * the edit screen with the device as Gson JSON in "edit_device_extra". Each save goes to the test
 * backend, and results are read back with serverDevice. For icons, openIconScreen captures the
 * intent started for a result and builds the icon screen from it. handBackAndSave then hands that
 * screen's result back to the edit screen before saving.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.ArrowFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.IconsFragment
import android.aldevio.com.gpswoxclientv3.models.edit_device.Icon
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.RotatingIconsFragment
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsType
import android.aldevio.com.gpswoxclientv3.utils.adapters.IconSelectAdapter
import android.aldevio.com.gpswoxclientv3.utils.adapters.ViewPagerAdapter
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.Executors

/** Editing a device on its info, tail and accuracy tabs, and choosing its icon. */
@RunWith(AppTestRunner::class)
class EditDeviceTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    private fun serverDevice(id: Int): JsonObject = synchronized(server.state()) {
        // Holds the state's monitor while reading; first throws when the id is absent.
        server.state().getAsJsonArray("devices").map { it.asJsonObject }.first { it["id"].asInt == id }
    }

    /** The map screen loads the devices and caches the option lists; the edit screen opens as the actions sheet opens it. */
    private fun openEditScreen(deviceId: Int): AddEditObjectActivity {
        val map = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        val dao = AppDatabase.getDatabase(map).deviceEditDao()
        // Room rejects queries on the main thread unless that is allowed, so the DAO is read on a
        // separate single-thread executor.
        val background = Executors.newSingleThreadExecutor()
        TestBackend.waitFor {
            map.sharedViewModel.getDevicesCallResult().value != null &&
                background.submit<Boolean> { runCatching { dao.getAllEditData().timezones.isNotEmpty() }.getOrDefault(false) }.get()
        }
        background.shutdown()
        // Devices come grouped, so the groups' items are flattened before the id is looked up;
        // first throws if the id is missing.
        val device = map.sharedViewModel.getDevicesCallResult().value!!.flatMap { it.items }.first { it.id == deviceId }
        val intent = Intent(map, AddEditObjectActivity::class.java).putExtra("edit_device_extra", Gson().toJson(device))
        val edit = Robolectric.buildActivity(AddEditObjectActivity::class.java, intent).setup().get()
        // A filled name field shows that the device's values are bound to the form.
        TestBackend.waitFor { edit.findViewById<EditText>(R.id.etDeviceName).text.isNotEmpty() }
        return edit
    }

    private fun tab(screen: Activity, id: Int) {
        // Setting selectedItemId switches the tab in the same way a tap would; settle then lets
        // the new fragment and the button animation finish.
        screen.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        settle()
    }

    /** Lets animations (the save button's show and hide) run their course. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun save(screen: Activity) {
        settle()
        val fab = screen.findViewById<FloatingActionButton>(R.id.fabSaveDevice)
        // performClick works even on a hidden view, so this check is what makes a hidden Save
        // button fail the test.
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
    }

    @Test
    fun editADeviceOnItsThreeTabsAndSave() {
        synchronized(server.state()) {
            // Device 2 gets fuel limits of 7 and 12, an empty tail colour and a JSON null
            // expiration, so the form's handling of each can be checked.
            serverDevice(2).apply { addProperty("min_fuel_fillings", 7); addProperty("min_fuel_thefts", 12); addProperty("tail_color", "")
                add("expiration_date", JsonNull.INSTANCE) }
        }
        val edit = openEditScreen(2)
        // The null expiration date must show as an empty field.
        assertEquals(listOf("Truck 07", ""), listOf(text(edit, R.id.etDeviceName), text(edit, R.id.etExpirationDate)))
        edit.findViewById<EditText>(R.id.etDeviceName).setText("Truck 07 north")
        edit.findViewById<View>(R.id.tvDeviceGroup).performClick()
        // Item 1 in the group picker is Service fleet, which the save later sends as group_id "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Service fleet", text(edit, R.id.tvDeviceGroup))

        tab(edit, R.id.deviceTailInfoFragment)
        // 5 comes from the test backend's data for device 2, as do the 6 seen on the accuracy tab.
        assertEquals("5", text(edit, R.id.etTailLength))
        tab(edit, R.id.deviceAccuracyInfoFragment)
        assertEquals(listOf("6", "7", "12"), listOf(text(edit, R.id.etMinMovingSpeed), text(edit, R.id.etMinFuelDiff), text(edit, R.id.etMinFuelThefts)))
        // Past the Int range the field keeps the last whole number.
        edit.findViewById<EditText>(R.id.etMinMovingSpeed).setText("99999999999")

        save(edit)
        TestBackend.waitFor { edit.isFinishing }
        val saved = serverDevice(2)
        // min_moving_speed must still be "6" after the too-large input, and the null expiration
        // must go back as "".
        assertEquals(listOf("Truck 07 north", "1", "", "6", "7", "12"), listOf(saved["name"].asString, saved["group_id"].asString,
            saved["expiration_date"].asString, saved["min_moving_speed"].asString, saved["min_fuel_fillings"].asString,
            saved["min_fuel_thefts"].asString))
        // The tail colour began empty, and the save must send "#" with 6 to 8 lowercase hex
        // digits; the value itself is passed as the failure message.
        assertTrue(saved["tail_color"].asString, saved["tail_color"].asString.matches(Regex("#[0-9a-f]{6,8}")))
    }

    /** A new device (id 0): Save shows only with a name and an IMEI, the server's refusal is shown, and add_device creates it. */
    @Test
    fun addADeviceNeedsNameAndImei() {
        // Built without an intent, so the screen has no device to edit and opens empty, as for a
        // new device.
        val add = Robolectric.buildActivity(AddEditObjectActivity::class.java).setup().get()
        val fab = add.findViewById<FloatingActionButton>(R.id.fabSaveDevice)
        add.findViewById<EditText>(R.id.etDeviceName).setText("Bus 3")
        settle()
        // A name alone must keep Save hidden.
        assertEquals(View.GONE, fab.visibility)
        // Device 1's IMEI is already in use, so the first save must be refused with the server's
        // message.
        add.findViewById<EditText>(R.id.etDeviceImei).setText(serverDevice(1)["imei"].asString)
        settle()

        save(add)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "The imei has already been taken." }
        // After the refusal, a fresh IMEI lets the same screen save and finish.
        add.findViewById<EditText>(R.id.etDeviceImei).setText("359000000000003")
        save(add)
        TestBackend.waitFor { add.isFinishing }
        // The new device is found by name because its id is chosen by the backend.
        val created = synchronized(server.state()) {
            server.state().getAsJsonArray("devices").map { it.asJsonObject }.first { it["name"].asString == "Bus 3" }
        }
        assertEquals("359000000000003", created["imei"].asString)
    }

    /** The edit screen opens the icon screen with its current icon; the screen, once shown, is returned. */
    private fun openIconScreen(edit: AddEditObjectActivity): Pair<Intent, IconSelectActivity> {
        edit.findViewById<View>(R.id.btnDeviceIcon).performClick()
        // The request is kept so that its result can be delivered back to the edit screen later.
        val request = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(IconSelectActivity::class.java.name, request.component!!.className)
        // 3 is device 2's current icon; with a default of 0, a missing extra fails the check.
        assertEquals(3, request.getIntExtra("icon_id_extra", 0))
        val icons = Robolectric.buildActivity(IconSelectActivity::class.java, request).setup().get()
        // The pager only adds page views when it is laid out, so each poll forces a layout first.
        TestBackend.waitFor { laidOut(icons.findViewById<ViewGroup>(R.id.vpIconsSelect)) { it.childCount > 0 } }
        return request to icons
    }

    /**
     * Forces an exact 1080x1920 measure and layout, then runs the check on the view.
     */
    private fun <V : View> laidOut(view: V, check: (V) -> Boolean): Boolean {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        return check(view)
    }

    /** The pages follow the tabs (arrow, rotating, icon) whatever the server names the icon types. */
    @Test
    fun iconPagesFollowTheTabs() {
        val (_, icons) = openIconScreen(openEditScreen(2))
        // The type names differ from the tab labels, so the page order must come from the tab
        // order and not from these strings.
        icons.viewModel.setNavFragments(IconsType(arrow = "Arrow", icon = "Icons", rotating = "Rotating"))
        val pages = icons.findViewById<ViewPager>(R.id.vpIconsSelect).adapter as ViewPagerAdapter
        assertEquals(listOf(ArrowFragment::class.java, RotatingIconsFragment::class.java, IconsFragment::class.java),
            (0 until pages.count).map { pages.getItem(it).javaClass })
    }

    /** The chosen icon goes back to the edit screen, whose save sends it. */
    private fun handBackAndSave(edit: AddEditObjectActivity, request: Intent, icons: IconSelectActivity) {
        TestBackend.waitFor { icons.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(icons).resultCode)
        // receiveResult delivers the icon screen's result to the edit screen as onActivityResult
        // would, and only after that does the save include the icon.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(icons).resultIntent)
        save(edit)
        TestBackend.waitFor { edit.isFinishing }
    }

    @Test
    fun chooseAStaticIconAndSaveIt() {
        val edit = openEditScreen(2)
        val (request, icons) = openIconScreen(edit)
        icons.findViewById<BottomNavigationView>(R.id.bnvIcons).selectedItemId = R.id.icon
        TestBackend.waitFor { icons.supportFragmentManager.fragments.filterIsInstance<IconsFragment>().firstOrNull()?.view != null }
        val grid = icons.supportFragmentManager.fragments.filterIsInstance<IconsFragment>().first().requireView()
            .findViewById<RecyclerView>(R.id.rcIcons)
        // Both cells are laid out from the top of the grid, so a child's index matches its index
        // in the adapter's list.
        TestBackend.waitFor { laidOut(grid) { it.childCount == 2 } }
        val trailer = (grid.adapter as IconSelectAdapter).currentList.indexOfFirst { it.id == 2 }
        grid.getChildAt(trailer).performClick()

        handBackAndSave(edit, request, icons)
        // The chosen cell is icon 2, and it must be saved with the type "icon".
        assertEquals(listOf(2, "icon"), listOf(serverDevice(2)["icon_id"].asInt, serverDevice(2)["icon_type"].asString))
    }

    /** A recycled icon cell shows the selection colour only for the chosen icon, on the icon and rotating pages. */
    @Test
    fun recycledIconCellsShowOnlyTheChosenIconSelected() {
        synchronized(server.state()) {
            val icons = server.state().getAsJsonArray("device_icons")
            // A copy of the fourth icon under id 5 adds a second icon of the same kind, so both
            // pages checked below can show two cells.
            icons.add(icons[3].asJsonObject.deepCopy().apply { addProperty("id", 5) })
        }
        val edit = openEditScreen(2)
        val primary = ContextCompat.getColor(edit, R.color.primary)
        // Reads the card's default background colour, which is the value the selection colour is
        // set on.
        fun color(cell: View) = cell.findViewById<CardView>(R.id.llSelectionContainer).cardBackgroundColor.defaultColor
        // Each case gives the current icon id, the page to select and the grid on that page: icon
        // 3 on the static page and icon 4 on the rotating page.
        for ((iconId, page, gridId) in listOf(Triple(3, R.id.icon, R.id.rcIcons), Triple(4, R.id.rotating, R.id.rcRotatingIcons))) {
            val icons = Robolectric.buildActivity(IconSelectActivity::class.java,
                Intent(edit, IconSelectActivity::class.java).putExtra("icon_id_extra", iconId)).setup().get()
            TestBackend.waitFor { laidOut(icons.findViewById<ViewGroup>(R.id.vpIconsSelect)) { it.childCount > 0 } }
            icons.findViewById<BottomNavigationView>(R.id.bnvIcons).selectedItemId = page
            TestBackend.waitFor { icons.findViewById<RecyclerView>(gridId)?.let { grid -> laidOut(grid) { it.childCount == 2 } } == true }
            val grid = icons.findViewById<RecyclerView>(gridId)
            // The adapter's items say which cell is chosen, so the check does not depend on which
            // position that cell is at.
            val selected = (grid.adapter as ListAdapter<*, *>).currentList.map { (it as Icon).isSelected }
            assertEquals(primary, color(grid.getChildAt(selected.indexOf(true))))
            // The view of the chosen cell is rebound to an unchosen position, and it must lose the
            // primary colour.
            assertNotEquals(primary, color(JobUi.rebind(grid, selected.indexOf(true), selected.indexOf(false))))
        }
    }

    /** Arrow colours come back without an icon type, and the save sends them as an arrow icon. */
    @Test
    fun chooseArrowColoursAndSaveThem() {
        val edit = openEditScreen(2)
        val (request, icons) = openIconScreen(edit)
        val arrows = icons.supportFragmentManager.fragments.filterIsInstance<ArrowFragment>().first().requireView()
        // The colour button gets its listener only after its data arrive, so clicking earlier
        // would do nothing.
        TestBackend.waitFor { arrows.findViewById<View>(R.id.btnColorMoving).hasOnClickListeners() }
        arrows.findViewById<View>(R.id.btnColorMoving).performClick()
        // Item 1 in the moving colour list is blue, saved as "blue" under icon_colors.moving.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("(Moving) Blue", arrows.findViewById<TextView>(R.id.btnColorMoving).text.toString())
        arrows.findViewById<View>(R.id.btnSaveArrowColorSelect).performClick()

        handBackAndSave(edit, request, icons)
        val saved = serverDevice(2)
        assertEquals(listOf("arrow", "blue"), listOf(saved["icon_type"].asString, saved["icon_colors"].asJsonObject["moving"].asString))
    }
}
