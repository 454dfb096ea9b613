/*
 * Exercises the device services screen, the service add/edit form and the form's checklist tab
 * against the backend's JSON state. openServices builds DeviceServicesActivity with a device id
 * extra and waits for its service list. openServiceForm taps add or a named row there, builds the
 * form from the intent that tap started, and waits for the form's creation data. showChecklists
 * switches the form's bottom navigation to the checklist tab. Assertions read back what the
 * backend stored through JobUi.stored, so each test checks both the screen and what the app sent.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.DeviceServicesActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServiceAddEditActivity
import android.aldevio.com.gpswoxclientv3.models.services.Data
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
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
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

/** A device's services, the service form, and the service's checklists. */
@RunWith(AppTestRunner::class)
class ServicesTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    /** The services screen as the device info sheet's services button starts it. */
    private fun openServices(deviceId: Int): DeviceServicesActivity {
        // Uses the same extra key as the device info sheet, so the screen loads as if started from
        // there.
        val screen = Robolectric.buildActivity(DeviceServicesActivity::class.java,
            Intent().putExtra(DeviceInfoFragment.DEVICE_ID_SERVICE, deviceId)).setup().get()
        // A null value means the view model has not yet published the answer to its list request.
        TestBackend.waitFor { screen.viewModel.observeServicesList().value != null }
        return screen
    }

    private fun names(list: RecyclerView) = JobUi.texts(list, R.id.tvServiceName)

    /** The service form as the services screen starts it: for a new service of device 1, or for the named one. */
    private fun openServiceForm(name: String? = null): ServiceAddEditActivity {
        val screen = openServices(1)
        // With no name the add button is tapped, which starts the form for a new service.
        // Otherwise the row showing that name is tapped.
        if (name == null) screen.findViewById<View>(R.id.fabAdd).performClick()
        else JobUi.row(screen.findViewById(R.id.rvServices), R.id.tvServiceName, name).performClick()
        // The form is built from the exact intent the services screen recorded, so its extras
        // match a real start.
        val form = Robolectric.buildActivity(ServiceAddEditActivity::class.java, shadowOf(screen).nextStartedActivity)
            .setup().get()
        TestBackend.waitFor { form.viewModel.observeCreationData().value != null }
        return form
    }

    private fun showChecklists(form: ServiceAddEditActivity): RecyclerView {
        // Selecting the item by id navigates as a tap would. settle then lets the tab's fragment
        // attach before its list is looked up.
        form.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.serviceChecklistFragment
        JobUi.settle()
        return form.findViewById(R.id.rvChecklists)
    }

    @Test
    fun aDevicesServicesAreListedOpenedAndDeleted() {
        val screen = openServices(1)
        val list = screen.findViewById<RecyclerView>(R.id.rvServices)
        // The seeded backend lists these two services for device 1, in this order.
        assertEquals(listOf("Oil change", "Insurance"), names(list))

        JobUi.row(list, R.id.tvServiceName, "Insurance").performClick()
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(ServiceAddEditActivity::class.java.name, edit.component?.className)
        // The tapped service travels to the form as a JSON string under SERVICE_DATA and is parsed
        // back with Gson.
        assertEquals("Insurance", Gson().fromJson(edit.getStringExtra(DeviceServicesActivity.SERVICE_DATA), Data::class.java).name)
        screen.findViewById<View>(R.id.fabAdd).performClick()
        // The add button passes only the device id. The default 0 would show if the extra were
        // missing.
        assertEquals(1, shadowOf(screen).nextStartedActivity.getIntExtra(DeviceServicesActivity.DEVICE_ID, 0))

        JobUi.row(list, R.id.tvServiceName, "Oil change").findViewById<View>(R.id.fabDelete).performClick()
        TestBackend.waitFor { names(list) == listOf("Insurance") }
        // The stored services are checked by id, so the deletion is proven on the server and not
        // only in the list.
        assertEquals(listOf(2, 3), JobUi.stored(server, "services").map { it["id"].asInt })
    }

    @Test
    fun aNewServiceIsSavedFromItsForm() {
        val form = openServiceForm()
        form.findViewById<EditText>(R.id.etServiceName).setText("Brake pads")
        form.findViewById<View>(R.id.tvExpirationBy).performClick()
        JobUi.choose("Odometer")
        form.findViewById<EditText>(R.id.etServiceInterval).setText("20000")
        form.findViewById<EditText>(R.id.etLastService).setText("152340")
        form.findViewById<EditText>(R.id.etTriggerEventLeft).setText("500")
        form.findViewById<View>(R.id.fabSave).performClick()
        TestBackend.waitFor { form.isFinishing }

        // New services are appended, so the last stored entry is the one just saved.
        val saved = JobUi.stored(server, "services").last()
        // Every field is compared with asString, so a numeric device_id of 1 and the text "1" both
        // match.
        assertEquals(listOf("Brake pads", "1", "odometer", "20000", "152340", "500"),
            listOf("name", "device_id", "expiration_by", "interval", "last_service", "trigger_event_left").map { saved[it].asString })
    }

    @Test
    fun anEditedServiceSendsTheWholeFormAndNeedsAName() {
        val form = openServiceForm("Oil change")
        val interval = form.findViewById<EditText>(R.id.etServiceInterval)
        // The form is prefilled from the tapped service; Oil change has an interval of 15000.
        assertEquals("15000", interval.text.toString())
        interval.setText("10000")
        form.findViewById<EditText>(R.id.etServiceName).setText("")
        form.findViewById<View>(R.id.fabSave).performClick()
        // With an empty name the save stops: a toast shows, and the stored name stays unchanged.
        JobUi.settle()
        assertEquals(form.getString(R.string.nameMustBeSet), JobUi.toast())
        assertEquals("Oil change", JobUi.stored(server, "services")[0]["name"].asString)

        form.findViewById<EditText>(R.id.etServiceName).setText("Oil and filter")
        form.findViewById<View>(R.id.fabSave).performClick()
        TestBackend.waitFor { form.isFinishing }
        val saved = JobUi.stored(server, "services")[0]
        // Untouched fields such as last_service, email and description still arrive with their
        // prefilled values, so the update carries the whole form.
        assertEquals(listOf("Oil and filter", "odometer", "10000", "140000", "1000", "true", "fleet@fleet.test", "Engine oil and filter"),
            listOf("name", "expiration_by", "interval", "last_service", "trigger_event_left", "renew_after_expiration", "email", "description")
                .map { saved[it].asString })
    }

    @Test
    fun theChecklistTemplatePermissionDecidesTheBottomNavigation() {
        // Stores the permission JSON before building the form. The two cases show the bottom
        // navigation following view, whatever edit and remove say.
        fun navigation(permission: String): Int {
            ShPref.put("key_checklist_template", permission)
            val form = Robolectric.buildActivity(ServiceAddEditActivity::class.java,
                Intent().putExtra(DeviceServicesActivity.DEVICE_ID, 1)).setup().get()
            return form.findViewById<View>(R.id.bottomNavigation).visibility
        }
        assertEquals(View.VISIBLE, navigation("""{"view":true,"edit":false,"remove":false}"""))
        assertEquals(View.GONE, navigation("""{"view":false,"edit":true,"remove":true}"""))
    }

    /**
     * Collects every EditText under a view, depth-first in child order. It finds the sign dialog's
     * input without needing its id.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun aChecklistRowIsTickedOnlyWithAPhotoAndTheChecklistIsSigned() {
        val form = openServiceForm("Oil change")
        val checklists = showChecklists(form)
        // The Oil change service holds one checklist, also named Oil change. It is shown with the
        // same name view id as a service row.
        TestBackend.waitFor { names(checklists) == listOf("Oil change") }
        JobUi.row(checklists, R.id.tvServiceName, "Oil change").performClick()
        fun row() = JobUi.row(form.findViewById(R.id.rvChecklistRows), R.id.tvActivity, "Replace oil filter")
        // Reads the second row, index 1, of the first stored checklist. That is the row expected
        // to show Replace oil filter.
        fun stored(): JsonObject = JobUi.stored(server, "checklists")[0]["rows"].asJsonArray[1].asJsonObject
        TestBackend.waitFor { JobUi.texts(form.findViewById(R.id.rvChecklistRows), R.id.tvActivity).size == 3 }

        // Ticking a row that has no photo is refused: a missing-photo toast shows, and completed
        // stays false on the server.
        row().findViewById<View>(R.id.rbActive).performClick()
        assertEquals(form.getString(R.string.missing_photo), JobUi.toast())
        assertFalse(stored()["completed"].asBoolean)

        row().findViewById<View>(R.id.fabUpload).performClick()
        // The upload button starts a picker for a result. The test answers that request itself
        // with a content URI whose stream holds three bytes.
        val pick = shadowOf(form).nextStartedActivityForResult
        val photo = Uri.parse("content://photos/1")
        shadowOf(form.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Waits for both the stored image and the row's photo button, since the upload and the
        // redraw finish separately.
        TestBackend.waitFor { stored()["images"].asJsonArray.size() == 1 && row().findViewById<View>(R.id.fabPhoto).visibility == View.VISIBLE }

        row().findViewById<View>(R.id.rbActive).performClick()
        TestBackend.waitFor { stored()["completed"].asBoolean }
        // A second tap unticks the row, and the server's completed flag follows it back to false.
        row().findViewById<View>(R.id.rbActive).performClick()
        TestBackend.waitFor { !stored()["completed"].asBoolean }

        row().findViewById<View>(R.id.fabPhoto).performClick()
        JobUi.settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btnDeletePhoto)!!.performClick()
        TestBackend.waitFor { stored()["images"].asJsonArray.size() == 0 }

        form.findViewById<View>(R.id.btnSignChecklist).performClick()
        val sign = ShadowDialog.getLatestDialog() as AlertDialog
        editTexts(sign.window!!.decorView)[0].setText("J. Driver")
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The signature is compared as its JSON text, quotes included. The ?. lets the wait keep
        // polling while the property is still absent.
        TestBackend.waitFor { JobUi.stored(server, "checklists")[0]["signature"]?.toString() == "\"J. Driver\"" }
    }

    /** A recycled checklist card is green only for a done checklist; a recycled row shows the photo button only with photos. */
    @Test
    fun recycledChecklistCardsAndRowsShowOnlyTheirOwnState() {
        // Under the state lock, seeds one image on the first row of checklist 1. It also adds a
        // second checklist copied from the first, with id 2, a new name and a completed_at time.
        synchronized(server.state()) {
            val checklists = server.state().getAsJsonArray("checklists")
            checklists[0].asJsonObject["rows"].asJsonArray[0].asJsonObject["images"].asJsonArray.add(JsonObject().apply {
                addProperty("id", 90); addProperty("checklist_id", 1); addProperty("row_id", 11); addProperty("path", "images/checklists/90.png")
            })
            checklists.add(checklists[0].asJsonObject.deepCopy().apply {
                addProperty("id", 2); addProperty("name", "Tyre check"); addProperty("completed_at", "2024-05-01 10:00:00")
            })
        }
        val form = openServiceForm("Oil change")
        val checklists = showChecklists(form)
        TestBackend.waitFor { names(checklists) == listOf("Oil change", "Tyre check") }
        // The view returned by JobUi.rebind(list, 1, 0) must show position 0's name and a white
        // background, the look of a checklist with no completed_at.
        val card = JobUi.rebind(checklists, 1, 0) as CardView
        assertEquals("Oil change", card.findViewById<TextView>(R.id.tvServiceName).text.toString())
        assertEquals(ContextCompat.getColor(form, R.color.white), card.cardBackgroundColor.defaultColor)

        JobUi.row(checklists, R.id.tvServiceName, "Oil change").performClick()
        fun rows() = form.findViewById<RecyclerView>(R.id.rvChecklistRows)
        TestBackend.waitFor { JobUi.texts(rows(), R.id.tvActivity).size == 3 }
        // Likewise, the row view returned for positions 0 and 1 must show row 1's activity. It
        // must end with its photo button hidden, even though the seeded image sits on row 0.
        val row = JobUi.rebind(rows(), 0, 1)
        assertEquals("Replace oil filter", row.findViewById<TextView>(R.id.tvActivity).text.toString())
        // settle runs inside the condition, so each poll first lets queued work run before the
        // visibility is read.
        TestBackend.waitFor { JobUi.settle(); row.findViewById<View>(R.id.fabPhoto).visibility != View.VISIBLE }
    }

    @Test
    fun aTemplateAttachedToANewServiceCreatesItAndLeavingUnsavedDeletesIt() {
        val form = openServiceForm()
        form.findViewById<EditText>(R.id.etServiceName).setText("Inspection")
        form.findViewById<View>(R.id.tvExpirationBy).performClick()
        JobUi.choose("Days")
        form.findViewById<EditText>(R.id.etServiceInterval).setText("30")
        form.findViewById<EditText>(R.id.etLastService).setText("2024-05-01")
        val checklists = showChecklists(form)
        // The template choice list needs the templates loaded, so the add-template button is
        // tapped only once they arrive.
        TestBackend.waitFor { form.viewModel.observeTemplates().value != null }
        form.findViewById<View>(R.id.btnAddTemplate).performClick()
        JobUi.choose("Pre-trip inspection")
        // Attaching a template to an unsaved service creates that service on the server. The new
        // checklist's service_id then points at it.
        TestBackend.waitFor { names(checklists) == listOf("Pre-trip inspection") }
        val created = JobUi.stored(server, "services").last()
        assertEquals("Inspection", created["name"].asString)
        val checklist = JobUi.stored(server, "checklists").last()
        assertEquals(created["id"], checklist["service_id"])
        assertEquals(listOf("Tyres and wheels", "Lights and indicators"),
            checklist["rows"].asJsonArray.map { it.asJsonObject["activity"].asString })

        form.findViewById<View>(R.id.fabExit).performClick()
        TestBackend.waitFor { form.isFinishing }
        // Leaving through the exit button without saving must delete the service that the template
        // created.
        assertTrue(JobUi.stored(server, "services").none { it["id"] == created["id"] })
    }
}
