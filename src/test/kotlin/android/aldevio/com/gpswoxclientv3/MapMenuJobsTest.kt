/*
 * Covers the device picker and the actions of the start drawer's menu, each run against the
 * signed-in test server. A drawer action that needs a device starts ObjectListActivity for a
 * result. pickInList builds that picker from the captured intent, taps a row and delivers the
 * picker's result back to the caller by hand, because Robolectric does not route results between
 * activities. Sharing a location, fuel cost and change password are each checked by what the
 * server stored afterwards.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.sharing.DurationListAdapter
import android.aldevio.com.gpswoxclientv3.sharing.LocationShareActivity
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.chip.ChipGroup
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The device picker; from the start drawer: share a location link, fuel cost, change password. */
@RunWith(AppTestRunner::class)
class MapMenuJobsTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the picker [caller] opened, taps [name] in it and hands its answer back to [caller]. */
    private fun pickInList(caller: Activity, name: String) {
        // Consumes the intent the caller started, so this must run right after the action that
        // opened the picker.
        val intent = shadowOf(caller).nextStartedActivity
        val picker = Robolectric.buildActivity(ObjectListActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rvObjectList)
        TestBackend.waitFor { list.adapter!!.itemCount > 0 }
        MapUi.tapRow(list, R.id.tvObjectName, name)
        // Hands the picker's result code and intent to the caller's onActivityResult, matched to
        // the original request intent.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    private fun drawerItem(activity: MainMapActivity, title: Int) {
        // The menu buttons sit on page 0 of the drawer's pager.
        activity.findViewById<ViewPager>(R.id.vpNavigation).currentItem = 0
        idle()
        val menu = activity.findViewById<RecyclerView>(R.id.rcMenuButtons)
        MapUi.tapRow(menu, R.id.tvMenuItemTitle, activity.getString(title))
    }

    @Test
    fun pickerListsDevicesFiltersByNameAndReturnsThePick() {
        val picker = Robolectric.buildActivity(ObjectListActivity::class.java,
            ObjectListActivity.getInstanceForResult(RuntimeEnvironment.getApplication())).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rvObjectList)
        // The seeded server holds three devices, all listed before any filter.
        TestBackend.waitFor { list.adapter!!.itemCount == 3 }
        // The lowercase text tru still matches Truck 07, so the filter ignores case, and it leaves
        // only that row.
        picker.findViewById<EditText>(R.id.edSearch).setText("tru")
        idle()
        assertEquals(listOf("Truck 07"), MapUi.rowTexts(list, R.id.tvObjectName))
        MapUi.tapRow(list, R.id.tvObjectName, "Truck 07")
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("Truck 07", shadowOf(picker).resultIntent.getStringExtra("objectName"))
        // The result carries both the picked name and the device's server id.
        assertEquals(2, shadowOf(picker).resultIntent.getIntExtra("objectId", 0))
    }

    @Test
    fun shareLocationSendsTheDurationAndOpensTheShareSheet() {
        val activity = MapUi.start()
        drawerItem(activity, R.string.lbl_share)
        pickInList(activity, "Van 01")
        val shareIntent = shadowOf(activity).nextStartedActivity
        assertEquals(LocationShareActivity::class.java.name, shareIntent.component!!.className)
        val share = Robolectric.buildActivity(LocationShareActivity::class.java, shareIntent).setup().get()
        // A tap before any duration is chosen is refused with a toast.
        share.findViewById<View>(R.id.btnShareLink).performClick()
        assertEquals(share.getString(R.string.share_duration_selection), ShadowToast.getTextOfLatestToast())
        val chips = share.findViewById<ChipGroup>(R.id.chipGroupDuration)
        // The chip is found by its tag, 30, rather than by its position in the group.
        chips.check((0 until chips.childCount).map { chips.getChildAt(it) }.first { it.tag == 30 }.id)
        share.findViewById<View>(R.id.btnShareLink).performClick()
        // The share sheet is a chooser that wraps the sent intent in EXTRA_INTENT; its text must
        // end with the hash of the new sharing the server stored for device 1 with an expiry.
        TestBackend.waitFor { shadowOf(share).nextStartedActivity?.also { sheet ->
            val sent = sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val stored = MapUi.stored(server, "sharing").single()
            assertEquals(1, stored["devices"].asJsonArray[0].asInt)
            assertTrue(stored.has("expires_at"))
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("sharing/" + stored["hash"].asString))
        } != null }
    }

    /** The duration list labels its rows as the share screen labels its chips. */
    @Test
    fun durationListRowsCarryTheirLabels() {
        // A themed parent, so the inflated rows resolve their theme attributes.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val adapter = DurationListAdapter {}
        // Rows 0 and 11 are created and bound through the adapter directly, without a
        // RecyclerView.
        val labels = listOf(0, 11).map { position ->
            adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }.itemView as TextView
        }
        assertEquals(listOf("Permanente", "30 min"), labels.map { it.text.toString() })
    }

    @Test
    fun fuelCostIsSavedForThePickedDevice() {
        val activity = MapUi.start()
        drawerItem(activity, R.string.fuel)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.viewObjectSelect).performClick()
        pickInList(activity, "Truck 07")
        // Picking a device fills the km-per-litre field from it: 31 for Truck 07.
        assertEquals("31", dialog.findViewById<EditText>(R.id.edKmPerLiter).text.toString())
        dialog.findViewById<EditText>(R.id.edKmPerLiter).setText("28.5")
        dialog.findViewById<EditText>(R.id.edCostForLiter).setText("1.61")
        dialog.findViewById<View>(R.id.btnSave).performClick()
        // Saving replaces this dialog with another that is showing; the server's device then holds
        // the typed values as strings.
        TestBackend.waitFor { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing }
        val truck = MapUi.stored(server, "devices").first { it["id"].asInt == 2 }
        assertEquals("28.5", truck["fuel_quantity"].asString)
        assertEquals("1.61", truck["fuel_price"].asString)
    }

    @Test
    fun changePasswordNeedsMatchingFieldsAndThenSignsOut() {
        val activity = MapUi.start()
        drawerItem(activity, R.string.changePassword)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edNewPass).setText("newpass99")
        dialog.findViewById<EditText>(R.id.edRetypePass).setText("newpass98")
        dialog.findViewById<View>(R.id.btnChangePassword).performClick()
        // Mismatched fields are refused on the spot with a toast, and nothing is sent.
        assertEquals(activity.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.edRetypePass).setText("newpass99")
        dialog.findViewById<View>(R.id.btnChangePassword).performClick()
        // Success closes this dialog and shows another, whose OK button signs out, clearing the
        // stored hash and opening the sign-in screen.
        TestBackend.waitFor { ShadowDialog.getLatestDialog() !== dialog }
        assertEquals("newpass99", MapUi.stored(server, "users")[0]["password"].asString)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("", ShPref.getString("user_hash_key_api", ""))
    }
}
