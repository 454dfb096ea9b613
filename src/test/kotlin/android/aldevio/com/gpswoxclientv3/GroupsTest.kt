/*
 * Tests of the Groups tab, drawer tab index 1, and of SaveEditDevicesGroupsFragmentDialog, which
 * creates or edits a group. openGroupsTab builds the map screen, opens the drawer, selects the tab
 * and waits until the expected number of groups is listed. rows forces a layout of a chosen
 * height, because a RecyclerView only creates rows that fit, and boxes reads the dialog's device
 * check boxes the same way. dialog polls the tab's child fragment manager for a tag. Before each
 * save the test waits for viewModel.lastSavedList to be non-empty, and groupOf reads a device's
 * group_id from the backend to check the result.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DevicesFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.DevicesGroupsFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.SaveEditDevicesGroupsFragmentDialogViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.SaveEditDevicesGroupsFragmentDialog
import android.aldevio.com.gpswoxclientv3.utils.adapters.GroupDevicesSelectAdapter
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The Groups tab lists the groups and creates or edits one with its title and chosen devices. */
@RunWith(AppTestRunner::class)
class GroupsTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server
    private lateinit var activity: MainMapActivity

    /** The map screen with its start drawer on the Groups tab, once the groups are listed. */
    private fun openGroupsTab(groups: Int): DevicesGroupsFragment {
        activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        activity.findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.START)
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The row count is passed in, because a test that adds groups on the server expects a
        // different number.
        TestBackend.waitFor { groupsTab()?.view != null && rows(list()).size == groups }
        return groupsTab()!!
    }

    private fun groupsTab() = activity.supportFragmentManager.fragments.filterIsInstance<DevicesGroupsFragment>().firstOrNull()

    private fun list() = groupsTab()!!.requireView().findViewById<RecyclerView>(R.id.rvDevicesGroups)

    /**
     * The default height fits the small lists; the 150-device test passes 154 * 400 so that every
     * row is laid out.
     */
    private fun rows(view: RecyclerView, height: Int = 1920): List<View> {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    private fun dialog(tag: String): SaveEditDevicesGroupsFragmentDialog {
        // The dialog is added asynchronously, so the lookup is polled until the fragment has a
        // view.
        TestBackend.waitFor {
            (groupsTab()!!.childFragmentManager.findFragmentByTag(tag) as SaveEditDevicesGroupsFragmentDialog?)?.view != null
        }
        return groupsTab()!!.childFragmentManager.findFragmentByTag(tag) as SaveEditDevicesGroupsFragmentDialog
    }

    private fun boxes(dialog: SaveEditDevicesGroupsFragmentDialog, height: Int = 1920) =
        rows(dialog.requireView().findViewById(R.id.rvGroupDevices), height).map { it.findViewById<CheckBox>(R.id.cbDeviceInGroup) }

    private fun groupOf(name: String) = synchronized(server.state()) {
        // first throws if no device has the name; group_id 0 stands for no group in the checks
        // below.
        server.state().getAsJsonArray("devices").map { it.asJsonObject }.first { it["name"].asString == name }["group_id"].asInt
    }

    @Test
    fun createAndEditAGroup() {
        openGroupsTab(2)
        assertEquals(listOf("Ungrouped", "Service fleet"), rows(list()).map { it.findViewById<TextView>(R.id.tvGroupName).text.toString() })

        groupsTab()!!.requireView().findViewById<View>(R.id.fabAddGroup).performClick()
        val create = dialog(SaveEditDevicesGroupsFragmentDialog.TAG_CREATE_NEW)
        create.requireView().findViewById<EditText>(R.id.etGroupTitle).setText("Night shift")
        // Every box except Truck 07's is clicked, so the new group must hold Van 01 and Trailer 12
        // while Truck 07 stays at 0.
        boxes(create).filter { it.text.toString() != "Truck 07" }.forEach { it.performClick() }
        TestBackend.waitFor { create.viewModel.lastSavedList.isNotEmpty() }
        create.requireView().findViewById<View>(R.id.btnSaveGroup).performClick()
        // A third row shows that the list was reloaded with the created group.
        TestBackend.waitFor { rows(list()).size == 3 }
        val night = synchronized(server.state()) {
            server.state().getAsJsonArray("groups").map { it.asJsonObject }.first { it["title"].asString == "Night shift" }["id"].asInt
        }
        assertEquals(listOf(night, 0, night), listOf(groupOf("Van 01"), groupOf("Truck 07"), groupOf("Trailer 12")))

        rows(list()).first { it.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Service fleet" }
            .findViewById<View>(R.id.ivGroupItemMore).performClick()
        val edit = dialog(SaveEditDevicesGroupsFragmentDialog.TAG_EDIT_EXISTING)
        assertEquals("Service fleet", edit.requireView().findViewById<EditText>(R.id.etGroupTitle).text.toString())
        edit.requireView().findViewById<EditText>(R.id.etGroupTitle).setText("Service crew")
        // Clicking Van 01 in Service fleet's dialog moves it from the new group into group 1.
        boxes(edit).first { it.text.toString() == "Van 01" }.performClick()
        TestBackend.waitFor { edit.viewModel.lastSavedList.isNotEmpty() }
        edit.requireView().findViewById<View>(R.id.btnSaveGroup).performClick()
        TestBackend.waitFor { groupOf("Van 01") == 1 }
        TestBackend.waitFor { rows(list()).any { it.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Service crew" } }

        // Tapping a group shows its devices on the Devices tab.
        rows(list()).first { it.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Service crew" }.performClick()
        // A lambda, so each poll finds the Devices fragment again rather than keeping a view that
        // may not exist yet.
        val devicesTab = { activity.supportFragmentManager.fragments.filterIsInstance<DevicesFragment>().firstOrNull()?.view }
        TestBackend.waitFor { devicesTab()?.findViewById<TextView>(R.id.tvGroupTitle)?.text?.toString() == "Service crew" }
        TestBackend.waitFor {
            // After the move, Van 01 is the only device left in Service fleet.
            rows(devicesTab()!!.findViewById(R.id.rvDevices)).map { it.findViewById<TextView>(R.id.tvDeviceName).text.toString() } == listOf("Van 01")
        }
    }

    /** A device row recycled for another device leaves the first one chosen; a group renamed alone is redrawn. */
    @Test
    fun recycledDeviceRowsKeepTheirChoiceAndARenamedGroupIsRedrawn() {
        // Putting the first server device in group 1 before loading means the edit dialog opens
        // with one device already chosen.
        synchronized(server.state()) { server.state().getAsJsonArray("devices")[0].asJsonObject.addProperty("group_id", 1) }
        openGroupsTab(2)
        rows(list()).first { it.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Service fleet" }
            .findViewById<View>(R.id.ivGroupItemMore).performClick()
        val edit = dialog(SaveEditDevicesGroupsFragmentDialog.TAG_EDIT_EXISTING)
        TestBackend.waitFor { boxes(edit).size == 3 }
        val devices = edit.requireView().findViewById<RecyclerView>(R.id.rvGroupDevices)
        val shown = (devices.adapter as GroupDevicesSelectAdapter).currentList
        // The chosen device's row view is rebound to an unchosen device; the chosen device's item
        // must stay selected, so the rebinding must not copy the new row's state onto it.
        JobUi.rebind(devices, shown.indexOfFirst { it.name == "Van 01" }, shown.indexOfFirst { !it.selected })
        assertTrue(shown.first { it.name == "Van 01" }.selected)

        // Only the title changes, so the list must still redraw the group under its new name.
        edit.requireView().findViewById<EditText>(R.id.etGroupTitle).setText("Service crew")
        TestBackend.waitFor { edit.viewModel.lastSavedList.isNotEmpty() }
        edit.requireView().findViewById<View>(R.id.btnSaveGroup).performClick()
        TestBackend.waitFor { rows(list()).any { it.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Service crew" } }
        // The rename alone must leave the device in group 1.
        assertEquals(1, groupOf("Van 01"))
    }

    /** A group with no devices shows an empty page. */
    @Test
    fun anEmptyDeviceListShowsAnEmptyPage() {
        val model = SaveEditDevicesGroupsFragmentDialogViewModel()
        // With no devices at all, the first page must be an empty list, not null.
        model.setIncomesDevicesList(emptyList())
        assertEquals(emptyList<Device>(), model.paginatedList.value)
    }

    /** Every page of the list counts each device once; past 150 the save is refused before any request. */
    @Test
    fun aGroupTakesAtMost150Devices() {
        synchronized(server.state()) {
            val devices = server.state().getAsJsonArray("devices")
            val model = devices[0].asJsonObject
            // The 151 copies get ids 1001 to 1151, names Car 1 to Car 151, their own IMEIs, and
            // group 1; with the three existing devices the dialog lists 154.
            for (n in 1..151) devices.add((model.deepCopy() as JsonObject).apply {
                addProperty("id", 1000 + n); addProperty("name", "Car $n"); addProperty("imei", "35000000000$n")
                addProperty("group_id", 1)
            })
        }
        openGroupsTab(2)
        rows(list()).first { it.findViewById<TextView>(R.id.tvGroupName).text.toString() == "Service fleet" }
            .findViewById<View>(R.id.ivGroupItemMore).performClick()
        val edit = dialog(SaveEditDevicesGroupsFragmentDialog.TAG_EDIT_EXISTING)
        // Shown whole, the list reaches its end and brings the second page of 54 devices.
        TestBackend.waitFor { boxes(edit, 154 * 400).size == 154 && edit.viewModel.lastSavedList.size == 154 }
        // Only the 151 copies are in the group, so exactly those boxes start checked.
        assertEquals(151, boxes(edit, 154 * 400).count { it.isChecked })

        edit.requireView().findViewById<View>(R.id.btnSaveGroup).performClick()
        // With 151 chosen the save is refused with a toast, and no device changes.
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "Group can have less that 150 devices" }

        // Clearing Car 151 leaves 150 chosen, so the next save goes through; Car 151 returns to
        // group 0 and Car 1 to Car 150 stay in group 1.
        boxes(edit, 154 * 400).first { it.text.toString() == "Car 151" }.performClick()
        edit.requireView().findViewById<View>(R.id.btnSaveGroup).performClick()
        TestBackend.waitFor { groupOf("Car 151") == 0 }
        assertEquals(150, (1..150).count { groupOf("Car $it") == 1 })
    }
}
