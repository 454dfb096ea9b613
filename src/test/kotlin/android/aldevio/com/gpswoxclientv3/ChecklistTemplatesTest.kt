/*
 * Drives the checklist templates screen against a signed-in stub backend. Each test builds the
 * activity and waits for the view model's template list, then works through the views. It checks
 * both the names on screen and what the server stored under checklist_templates. The editor is a
 * dialog fragment tagged "row", looked up again after every settle, and its activity rows are the
 * etActivity fields inside llActivitysContainer. The seeded server holds "Oil change" and
 * "Pre-trip inspection" in that order, and the assertions show Oil change's rows carry ids 1, 2
 * and 3.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates.ServicesChecklistTemplatesActivity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Checklist templates listed, added, edited and deleted (the screen is run directly; nothing starts it). */
@RunWith(AppTestRunner::class)
class ChecklistTemplatesTest {
    /**
     * The rule gives each test a signed-in backend; server has a getter rather than a stored
     * value, so every read goes back to the rule's current server.
     */
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    /**
     * Sets the activity up, then runs the main looper for one second of fake time so posted work
     * can start. The test only goes on once the view model has published a list; an empty list
     * also ends the wait, since only null is waited out.
     */
    private fun openTemplates(): ServicesChecklistTemplatesActivity {
        val screen = Robolectric.buildActivity(ServicesChecklistTemplatesActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestBackend.waitFor { screen.viewModel.observeTemplatesList().value != null }
        return screen
    }

    /**
     * The list is looked up on each call, so after a recreate it is the new activity's view.
     */
    private fun list(screen: ServicesChecklistTemplatesActivity) = screen.findViewById<RecyclerView>(R.id.rvTemplates)

    /**
     * Names come back in row order, so equality checks below also check the order.
     */
    private fun names(screen: ServicesChecklistTemplatesActivity) = JobUi.texts(list(screen), R.id.tvServiceName)

    /** The template dialog on screen. */
    private fun editor(screen: ServicesChecklistTemplatesActivity): View {
        // Settling first lets the dialog's fragment transaction finish; the !! makes a missing
        // dialog fail the test here rather than later.
        JobUi.settle()
        return screen.supportFragmentManager.findFragmentByTag("row")!!.requireView()
    }

    /**
     * Assumes every child of the container has an etActivity field, and the returned list keeps
     * the children's order.
     */
    private fun rows(editor: View): List<EditText> {
        val container = editor.findViewById<LinearLayout>(R.id.llActivitysContainer)
        return (0 until container.childCount).map { container.getChildAt(it).findViewById(R.id.etActivity) }
    }

    /**
     * The button appends the new row at the end, so last() is the field just added.
     */
    private fun addRow(editor: View, text: String) {
        editor.findViewById<View>(R.id.btnAddView).performClick()
        rows(editor).last().setText(text)
    }

    /**
     * index is a position in the server's stored checklist_templates array, not a template id.
     */
    private fun storedRows(index: Int) =
        JobUi.stored(server, "checklist_templates")[index]["rows"].asJsonArray.map { it.asJsonObject }

    @Test
    fun templatesAreListedAddedAndDeleted() {
        val screen = openTemplates()
        assertEquals(listOf("Oil change", "Pre-trip inspection"), names(screen))

        screen.findViewById<View>(R.id.fabAdd).performClick()
        val editor = editor(screen)
        editor.findViewById<EditText>(R.id.etTemplateName).setText("Winter check")
        editor.findViewById<View>(R.id.cvBtnType).performClick()
        JobUi.choose("Service")
        addRow(editor, "Check antifreeze")
        editor.findViewById<View>(R.id.fabSave).performClick()
        TestBackend.waitFor { names(screen) == listOf("Oil change", "Pre-trip inspection", "Winter check") }
        // Picking "Service" in the type selector is stored as type 2.
        assertEquals(2, JobUi.stored(server, "checklist_templates")[2]["type"].asInt)
        assertEquals(listOf("Check antifreeze"), storedRows(2).map { it["activity"].asString })

        // Deletes through the row's own fabDelete; the server and the screen must both keep the
        // remaining two in their original order.
        JobUi.row(list(screen), R.id.tvServiceName, "Pre-trip inspection").findViewById<View>(R.id.fabDelete).performClick()
        TestBackend.waitFor { names(screen) == listOf("Oil change", "Winter check") }
        assertEquals(listOf("Oil change", "Winter check"), JobUi.stored(server, "checklist_templates").map { it["name"].asString })
    }

    @Test
    fun anEditedTemplateKeepsItsRowsAndAddsOnlyTheNewOne() {
        val screen = openTemplates()
        JobUi.row(list(screen), R.id.tvServiceName, "Oil change").performClick()
        val editor = editor(screen)
        // rows[1] is the second seeded row, "Replace oil filter"; editing it must change that row
        // in place.
        rows(editor)[1].setText("Replace oil filter and seal")
        addRow(editor, "Check for leaks")
        editor.findViewById<View>(R.id.fabSave).performClick()
        // The dialog fragment being gone marks the save as finished.
        TestBackend.waitFor { screen.supportFragmentManager.findFragmentByTag("row") == null }

        val stored = storedRows(0)
        assertEquals(listOf("Drain old oil", "Replace oil filter and seal", "Fill new oil and check level", "Check for leaks"),
            stored.map { it["activity"].asString })
        // The first three rows keep ids 1, 2 and 3, so saving updates the existing rows; the added
        // fourth row is checked only by its text.
        assertEquals(listOf(1, 2, 3), stored.take(3).map { it["id"].asInt })
    }

    @Test
    fun anEditDialogOpenOnRotationStillEditsItsTemplate() {
        val controller = Robolectric.buildActivity(ServicesChecklistTemplatesActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestBackend.waitFor { controller.get().viewModel.observeTemplatesList().value != null }
        JobUi.row(list(controller.get()), R.id.tvServiceName, "Oil change").performClick()
        editor(controller.get())
        // recreate destroys and rebuilds the activity. The dialog found after it must still belong
        // to Oil change, which the three restored row texts show.
        controller.recreate()
        val editor = editor(controller.get())
        assertEquals(listOf("Drain old oil", "Replace oil filter", "Fill new oil and check level"), rows(editor).map { it.text.toString() })
        rows(editor)[1].setText("Replace oil filter and seal")
        editor.findViewById<View>(R.id.fabSave).performClick()
        TestBackend.waitFor { controller.get().supportFragmentManager.findFragmentByTag("row") == null }
        // The unchanged name list shows the save edited the existing template instead of adding a
        // copy.
        assertEquals(listOf("Oil change", "Pre-trip inspection"), JobUi.stored(server, "checklist_templates").map { it["name"].asString })
        assertEquals("Replace oil filter and seal", storedRows(0)[1]["activity"].asString)
    }
}
