/*
 * Exercises the task list, the add-task form and its pickers, the filter dialog, paging on scroll,
 * and the per-task menu against the backend's task store. openTasks builds TasksActivity and waits
 * until its adapter holds rows. Screens opened for a result are built from the intent the opener
 * recorded. Their result is handed back with receiveResult, which is how the list learns of a new
 * task. Assertions read the list's title texts and the tasks the backend stored.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask.AddTaskActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerActivity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.android.Tasks.addTask.AddTaskViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The task list, its filter and paging, a new task with picked places, status edits and deletion. */
@RunWith(AppTestRunner::class)
class TasksTest {
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    private fun openTasks(): TasksActivity {
        val tasks = Robolectric.buildActivity(TasksActivity::class.java).setup().get()
        // An empty adapter means the first page has not arrived.
        TestBackend.waitFor { tasks.adapter.itemCount > 0 }
        return tasks
    }

    private fun titles(tasks: TasksActivity) = JobUi.texts(tasks.findViewById(R.id.rvTasks), R.id.tvTitleSelf)

    /** The place picker as the form starts it: the map is moved to [at] and Done is tapped. */
    private fun pickPlace(add: AddTaskActivity, field: Int, at: LatLng) {
        add.findViewById<View>(field).performClick()
        // The field starts the picker for a result, and the picker is built from that request so
        // its extras match.
        val request = shadowOf(add).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PlacePickerActivity::class.java, request.intent).setup().get()
        JobUi.settle()
        // The camera position is what Done reports as the picked place. settle runs before and
        // after the move so queued map work has run.
        picker.mMap.moveCamera(CameraUpdateFactory.newLatLng(at))
        JobUi.settle()
        picker.findViewById<View>(R.id.done).performClick()
        // The picker's own result code and data go back to the form as though the system delivered
        // them.
        shadowOf(add).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** 14 Dec 2026 at [hour]:30 from the date and time dialogs. */
    private fun pickTime(add: AddTaskActivity, field: Int, hour: Int) {
        add.findViewById<View>(field).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog counts months from zero, so 11 is the twelfth month and is stored
            // as 12.
            updateDate(2026, 11, 14)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The time dialog appears after the date is confirmed, so settle runs before it is looked
        // up.
        JobUi.settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(hour, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        JobUi.settle()
    }

    @Test
    fun aTaskAddedWithPickedPlacesJoinsTheList() {
        val tasks = openTasks()
        // The backend is seeded with these two tasks, in this order.
        assertEquals(listOf("Deliver pallets to the mall", "Collect returns"), titles(tasks))

        tasks.findViewById<View>(R.id.fabAdd).performClick()
        val request = shadowOf(tasks).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddTaskActivity::class.java, request.intent).setup().get()
        val form = ViewModelProvider(add).get(AddTaskViewModel::class.java)
        // The device and priority choices can be opened only after both lists have loaded.
        TestBackend.waitFor { form.observeDevicesList().value != null && form.observeTaskPriorities().value != null }
        add.findViewById<View>(R.id.tvTaskDevice).performClick()
        JobUi.choose("Truck 07")
        add.findViewById<View>(R.id.tvTaskPriority).performClick()
        JobUi.choose("High")
        add.findViewById<EditText>(R.id.etTaskTitle).setText("Bring tyres")
        pickPlace(add, R.id.tvPickupAddress, LatLng(54.68, 25.28))
        pickPlace(add, R.id.tvDeliveryAddress, LatLng(54.7, 25.3))
        pickTime(add, R.id.tvPickupTimeFrom, 9)
        pickTime(add, R.id.tvPickupTimeTo, 10)
        pickTime(add, R.id.tvDeliveryTimeFrom, 11)
        pickTime(add, R.id.tvDeliveryTimeTo, 12)
        add.findViewById<View>(R.id.fabSave).performClick()
        TestBackend.waitFor { add.isFinishing }

        shadowOf(tasks).receiveResult(request.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        TestBackend.waitFor { titles(tasks).size == 3 }
        assertEquals("Bring tyres", titles(tasks)[2])
        val saved = JobUi.stored(server, "tasks").last()
        // Truck 07 is stored as device 2 and High as priority 3, the ids behind those choices.
        assertEquals(2, saved["device_id"].asInt)
        assertEquals(3, saved["priority"].asInt)
        assertEquals("54.68", saved["pickup_address_lat"].asString)
        assertEquals("25.3", saved["delivery_address_lng"].asString)
        // The picked date and time are stored as yyyy-MM-dd HH:mm: hour 9 with minute 30 gives
        // 09:30, and hour 12 gives 12:30.
        assertEquals("2026-12-14 09:30", saved["pickup_time_from"].asString)
        assertEquals("2026-12-14 12:30", saved["delivery_time_to"].asString)
    }

    @Test
    fun aTaskWithoutItsRequiredFieldsIsNotSent() {
        // Built without a request intent, with only a title set. The toast names the missing
        // delivery address.
        val add = Robolectric.buildActivity(AddTaskActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.etTaskTitle).setText("Bring tyres")
        add.findViewById<View>(R.id.fabSave).performClick()
        JobUi.settle()
        assertEquals("Delivery address is required", JobUi.toast())
        assertFalse(add.isFinishing)
        // The store still holds only the two seeded tasks.
        assertEquals(2, JobUi.stored(server, "tasks").size)
    }

    private fun filter(tasks: TasksActivity, title: String, invoice: String) {
        tasks.findViewById<View>(R.id.fabFilter).performClick()
        // Each tap opens a new filter dialog, so the latest dialog is the one just shown.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.etFilterTitle).setText(title)
        dialog.findViewById<EditText>(R.id.etFilterInvoiceNumber).setText(invoice)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theFilterAsksTheServerByInvoiceNumberAndMatchesTitles() {
        val tasks = openTasks()
        // Filtering by invoice number 1002 leaves only the task stored with INV-1002.
        filter(tasks, "", "1002")
        TestBackend.waitFor { titles(tasks) == listOf("Collect returns") }
        // The title filter ignores case: PALLETS finds the pallets task.
        filter(tasks, "PALLETS", "")
        TestBackend.waitFor { titles(tasks) == listOf("Deliver pallets to the mall") }
    }

    /** A task whose details change under the same title is redrawn when the list comes again. */
    @Test
    fun aReloadedTaskWithTheSameTitleShowsItsNewDetails() {
        val tasks = openTasks()
        // Changes the first task's comment on the server only. The empty filter reloads the list,
        // and the row must redraw even though its title is unchanged.
        synchronized(server.state()) { server.state().getAsJsonArray("tasks")[0].asJsonObject.addProperty("comment", "Gate 4") }
        filter(tasks, "", "")
        TestBackend.waitFor { JobUi.texts(tasks.findViewById(R.id.rvTasks), R.id.textView_device_identifier_status)[0] == "Gate 4" }
    }

    private fun scrollToEnd(tasks: TasksActivity) {
        val scroll = tasks.findViewById<NestedScrollView>(R.id.nsvContainer)
        JobUi.settle()
        // Scrolls so the bottom of the content meets the bottom of the viewport.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // What the next frame does after a scroll.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
    }

    /** 43 more copies of the second task (invoice INV-1002), titled "Task 1" to "Task 43". */
    private fun addTasks() = synchronized(server.state()) {
        val stored = server.state().getAsJsonArray("tasks")
        val model = stored[1].asJsonObject
        // The copies take ids 101 to 143, apart from the seeded ids.
        for (n in 1..43) stored.add(model.deepCopy().apply { addProperty("id", 100 + n); addProperty("title", "Task $n") })
    }

    @Test
    fun scrollingToTheEndLoadsEachPageUpToTheLast() {
        addTasks()
        val tasks = openTasks()
        // Pages hold 20 tasks: 2 seeded plus 43 added makes 45, loaded as 20, then 40, then 45.
        assertEquals(20, tasks.adapter.itemCount)
        scrollToEnd(tasks)
        TestBackend.waitFor { tasks.adapter.itemCount == 40 }
        scrollToEnd(tasks)
        TestBackend.waitFor { tasks.adapter.itemCount == 45 }
        // One more scroll at the end must not leave a load running, since no page is left.
        scrollToEnd(tasks)
        JobUi.settle()
        assertFalse(tasks.sharedViewModel.isLoading())
        // Dropping the two seeded tasks leaves the added ones in title order.
        assertEquals((1..43).map { "Task $it" }, tasks.adapter.currentList.drop(2).map { it.title })
    }

    @Test
    fun aFilterSpanningSeveralPagesLoadsEachOnScroll() {
        addTasks()
        val tasks = openTasks()
        filter(tasks, "", "1002")
        // The filter keeps Collect returns and its 43 copies, 44 in all, paged as 20, then 40,
        // then 44.
        TestBackend.waitFor { titles(tasks).firstOrNull() == "Collect returns" && tasks.adapter.itemCount == 20 }
        scrollToEnd(tasks)
        TestBackend.waitFor { tasks.adapter.itemCount == 40 }
        scrollToEnd(tasks)
        TestBackend.waitFor { tasks.adapter.itemCount == 44 }
        assertEquals((1..43).map { "Task $it" }, tasks.adapter.currentList.drop(1).map { it.title })
    }

    @Test
    fun aTappedTaskTakesANewStatusOrIsDeleted() {
        val tasks = openTasks()
        val list = tasks.findViewById<RecyclerView>(R.id.rvTasks)
        // The status menu needs the statuses loaded before a row is tapped.
        TestBackend.waitFor { tasks.sharedViewModel.observeTaskStatuses().value != null }
        JobUi.row(list, R.id.tvTitleSelf, "Collect returns").performClick()
        JobUi.choose("Completed")
        // Choosing Completed stores status 3 on the second task, and its invoice number is kept.
        TestBackend.waitFor { JobUi.stored(server, "tasks")[1]["status"].asInt == 3 }
        assertEquals("INV-1002", JobUi.stored(server, "tasks")[1]["invoice_number"].asString)

        JobUi.row(list, R.id.tvTitleSelf, "Deliver pallets to the mall").performClick()
        JobUi.choose("Delete")
        TestBackend.waitFor { titles(tasks) == listOf("Collect returns") }
        // Delete removes the first task from the server, leaving only id 2.
        assertEquals(listOf(2), JobUi.stored(server, "tasks").map { it["id"].asInt })
    }
}
