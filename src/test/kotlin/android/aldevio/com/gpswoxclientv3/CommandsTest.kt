/*
 * Tests the command screens against a signed-in stub backend, reading what was sent from the
 * server state's commands_sent array. Top-level helpers are internal so other tests in the package
 * can use them too. They lay view groups out at phone size so rows exist, find a row by any text
 * inside it, and run the device picker as its own activity before handing its result back. They
 * also click items of the newest alert dialog. GPRS commands go out by holding a row's button on
 * the V2 screen, or by a selector and a send button. SMS commands go to devices ticked in a
 * multi-choice dialog.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivityV2
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand.SmsCommandsActivity
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.smartgpsclient.ctracspv39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/** Lays out a list (or any view group) the size of a phone screen and gives its rows. */
internal fun rows(group: ViewGroup): List<View> {
    // A RecyclerView only creates and attaches its rows during layout, so without a measure and
    // layout pass childCount could be zero. Only rows that fit in 1080 by 1920 are returned.
    group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    group.layout(0, 0, 1080, 1920)
    return (0 until group.childCount).map { group.getChildAt(it) }
}

/** The row of [group] that shows [text] somewhere in it. */
internal fun rowShowing(group: ViewGroup, text: String): View = rows(group).first { row -> shows(row, text) }

/**
 * Depth-first search of the view tree. A TextView, including an EditText, matches only on its
 * whole text, so "Van 01" does not match "Van 010". Views that are neither text nor groups never
 * match.
 */
private fun shows(view: View, text: String): Boolean = when (view) {
    is TextView -> view.text.toString() == text
    is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
    else -> false
}

/** Runs the device picker that [from] opened, taps the device called [name], and hands the pick back to [from]. */
internal fun pickDevice(from: Activity, name: String) {
    // Takes the start request the opener recorded and checks it went to the device picker.
    val request = shadowOf(from).nextStartedActivityForResult
    assertEquals(ObjectListActivity::class.java.name, request.intent.component!!.className)
    // The picker is built from the same intent, so it sees whatever extras the opener passed.
    val picker = Robolectric.buildActivity(ObjectListActivity::class.java, request.intent).setup().get()
    val list = picker.findViewById<ViewGroup>(R.id.rvObjectList)
    // Waits until the picker's list has loaded a row showing the device.
    TestBackend.waitFor { rows(list).any { shows(it, name) } }
    rowShowing(list, name).performClick()
    // Tapping a device must finish the picker for its result to count.
    assertTrue(picker.isFinishing)
    // Delivers the picker's result code and intent to the opener as its activity result; idling
    // then runs anything the opener posted in response.
    shadowOf(from).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the item called [title] in the latest selector dialog. */
internal fun chooseInSelector(title: String) {
    // Items are matched by exact text, and the index clicked is the item's position in the dialog.
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    val items = shadowOf(dialog).items.map { it.toString() }
    shadowOf(dialog).clickOnItem(items.indexOf(title))
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The list is read under the server state's lock, and each entry is deep-copied, so later server
 * writes do not change the objects a test holds.
 */
internal fun sentCommands(server: StubServer): List<JsonObject> =
    synchronized(server.state()) { server.state().getAsJsonArray("commands_sent").map { it.asJsonObject.deepCopy() } }

/** Menu → picker → GprsCommandsActivityV2, GprsCommandsActivity and SmsCommandsActivity. */
@RunWith(AppTestRunner::class)
class CommandsTest {
    /**
     * The rule gives each test a signed-in backend; server is read through the rule on each use.
     */
    @get:Rule
    val backend = TestBackend.SignedIn()
    private val server get() = backend.server

    /** The menu's commands screen for Van 01, and its list once the commands are in. */
    private fun openMenuCommands(): Pair<GprsCommandsActivityV2, ViewGroup> {
        // Path from the menu: the tools row is found by its localized title, the picker runs for
        // Van 01, and the main activity then starts the commands screen.
        val main = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        val menu = main.findViewById<ViewGroup>(R.id.rcMenuButtons)
        rowShowing(menu, main.getString(R.string.tools)).performClick()
        pickDevice(main, "Van 01")

        // The commands screen is built from the intent main started after the pick, so it opens
        // for the picked device.
        val next = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(GprsCommandsActivityV2::class.java, next).setup().get()
        assertEquals("Van 01", screen.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        val list = screen.findViewById<ViewGroup>(R.id.rvCommands)
        // The stub offers five commands; waiting for five rows means the list has loaded.
        TestBackend.waitFor { rows(list).size == 5 }
        return screen to list
    }

    /** Sends [action] to the hold button of the command row titled [title]. */
    private fun touch(list: ViewGroup, title: String, action: Int) {
        // Down time and event time are both now, at (0, 0) with no meta state. The event goes
        // straight to the row's hold button, so its touch handling sees it without any click.
        val now = SystemClock.uptimeMillis()
        rowShowing(list, title).findViewById<View>(R.id.fabFireCommand)
            .dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0f, 0f, 0))
    }

    @Test
    fun menuCommandsSendsAHeldCommandOfThePickedDevice() {
        val (screen, list) = openMenuCommands()

        // The command goes out once its button has been held for the whole countdown.
        touch(list, "Periodic reporting", MotionEvent.ACTION_DOWN)
        // 1600 ms of fake looper time is given as enough for the hold's countdown to run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        TestBackend.waitFor { sentCommands(server).isNotEmpty() }

        // single() also asserts exactly one command went out for one hold.
        val sent = sentCommands(server).single()
        // Device id 1 is Van 01, and frequency "60" is the value Periodic reporting sends when
        // nothing is changed, sent as a string.
        assertEquals(1, sent["device_id"].asInt)
        assertEquals("positionPeriodic", sent["type"].asString)
        assertEquals("60", sent.getAsJsonObject("attributes")["frequency"].asString)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.gprsCommandSent) }
    }

    /** A cancelled hold sends nothing; releasing one button stops only its own countdown. */
    @Test
    fun onlyAFullHoldOfItsOwnButtonSendsACommand() {
        val (_, list) = openMenuCommands()
        // A cancel right after the down, followed by the full countdown time, must send nothing.
        touch(list, "Engine stop", MotionEvent.ACTION_DOWN)
        touch(list, "Engine stop", MotionEvent.ACTION_CANCEL)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

        // Two holds overlap. Releasing Engine stop must stop only its own countdown while Request
        // position's runs on.
        touch(list, "Engine stop", MotionEvent.ACTION_DOWN)
        touch(list, "Request position", MotionEvent.ACTION_DOWN)
        touch(list, "Engine stop", MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        TestBackend.waitFor { sentCommands(server).isNotEmpty() }
        // A further 200 ms gives a late Engine stop send time to appear before the list is checked
        // for positionSingle alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("positionSingle"), sentCommands(server).map { it["type"].asString })
    }

    @Test
    fun deviceActionsCommandSendsTheOptionPickedInItsSelector() {
        // Opens the screen with device id 1 already set, so the device selector stays hidden.
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.smartgpsclient.ctracspv39", GprsCommandsActivity::class.java.name)
            .putExtra(GprsCommandsActivity.DEVICE_ID, 1)
        val screen = Robolectric.buildActivity(GprsCommandsActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llDeviceSelectContainer).visibility)
        // The command selector only shows once the device's commands have loaded.
        TestBackend.waitFor { screen.findViewById<View>(R.id.llCommandsSelectorContainer).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.cvButtonSelectCommand).performClick()
        chooseInSelector("Periodic reporting")
        val inputs = screen.findViewById<ViewGroup>(R.id.llDynamicLayoutContainer)
        // Periodic reporting builds one input, a Frequency selector, as the first child of the
        // dynamic container.
        val selector = inputs.getChildAt(0)
        assertEquals("Frequency", selector.findViewById<TextView>(R.id.tvSelectorText).text.toString())
        selector.findViewById<View>(R.id.cvSelectorButton).performClick()
        chooseInSelector("5 min")
        assertEquals("5 min", selector.findViewById<TextView>(R.id.tvSelectorText).text.toString())

        screen.findViewById<View>(R.id.fabSend).performClick()
        TestBackend.waitFor { sentCommands(server).isNotEmpty() }
        val sent = sentCommands(server).single()
        assertEquals("positionPeriodic", sent["type"].asString)
        // The pick "5 min" is sent as "300", matching 5 × 60 seconds, where the default above was
        // "60".
        assertEquals("300", sent.getAsJsonObject("attributes")["frequency"].asString)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.gprsCommandSent) }
    }

    @Test
    fun aCommandWithNoParametersIsSent() {
        // The call is executed directly on the test thread, so no screen, callback or looper is
        // involved.
        assertTrue(NetworkingManager().sendGprsCommand(1, "engineResume").execute().isSuccessful)
        assertEquals("engineResume", sentCommands(server).single()["type"].asString)
    }

    /** Text inputs are sent only once typed in: an untouched field leaves the server's default (or its refusal). */
    @Test
    fun pickedDeviceCommandsBuildStringAndTextInputs() {
        // Without a device extra the screen shows a count of devices, "3" here, until one is
        // picked; after the pick it shows the device's name instead.
        val screen = Robolectric.buildActivity(GprsCommandsActivity::class.java).setup().get()
        val count = screen.findViewById<TextView>(R.id.tvDevicesCount)
        TestBackend.waitFor { count.text.toString() == "3" }
        screen.findViewById<View>(R.id.cvButtonSelectDevices).performClick()
        pickDevice(screen, "Truck 07")
        assertEquals("Truck 07", count.text.toString())
        TestBackend.waitFor { screen.findViewById<View>(R.id.llCommandsSelectorContainer).visibility == View.VISIBLE }
        val inputs = screen.findViewById<ViewGroup>(R.id.llDynamicLayoutContainer)

        screen.findViewById<View>(R.id.cvButtonSelectCommand).performClick()
        chooseInSelector("Speed limit")
        // Speed limit builds a single text input with its hint and a default of 90. The test types
        // 70 so the sent value can only come from the field.
        assertEquals("Speed (kph)", inputs.getChildAt(0).findViewById<TextInputLayout>(R.id.tilSingleLine).hint.toString())
        val speed = inputs.getChildAt(0).findViewById<EditText>(R.id.tilEtSingleLine)
        assertEquals("90", speed.text.toString())
        speed.setText("70")
        screen.findViewById<View>(R.id.fabSend).performClick()
        TestBackend.waitFor { sentCommands(server).size == 1 }
        assertEquals("70", sentCommands(server)[0].getAsJsonObject("attributes")["speed"].asString)

        screen.findViewById<View>(R.id.cvButtonSelectCommand).performClick()
        chooseInSelector("Custom command")
        // Custom command has exactly one input. Sending it empty gets the server's refusal as a
        // toast and records nothing, so the count only reaches 2 after the second send.
        assertEquals(1, inputs.childCount)
        assertEquals("Raw text sent to the tracker", inputs.getChildAt(0).findViewById<TextView>(R.id.tvHint).text.toString())
        screen.findViewById<View>(R.id.fabSend).performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "The Command field is required." }
        inputs.getChildAt(0).findViewById<EditText>(R.id.etInput).setText("SETGPRS#")
        screen.findViewById<View>(R.id.fabSend).performClick()
        TestBackend.waitFor { sentCommands(server).size == 2 }
        // Device id 2 is Truck 07, the device picked earlier on this screen.
        assertEquals(2, sentCommands(server)[1]["device_id"].asInt)
        assertEquals("SETGPRS#", sentCommands(server)[1].getAsJsonObject("attributes")["data"].asString)
    }

    /**
     * Opens the multi-choice device dialog and ticks every item whose text is among names, so
     * same-named devices would all be ticked. It then confirms and idles so the screen applies the
     * selection.
     */
    private fun checkDevices(screen: Activity, vararg names: String) {
        screen.findViewById<View>(R.id.cvButtonSelectDevices).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val list = dialog.listView
        for (k in 0 until list.adapter.count)
            if (list.adapter.getItem(k).toString() in names) list.performItemClick(null, k, k.toLong())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun smsCommandGoesToTheCheckedDevicesWithTheTemplateMessage() {
        val screen = Robolectric.buildActivity(SmsCommandsActivity::class.java).setup().get()
        val template = screen.findViewById<TextView>(R.id.tvButtonTemplate)
        // The template button reading "No Template" marks that the screen has loaded.
        TestBackend.waitFor { template.text.toString() == "No Template" }
        checkDevices(screen, "Van 01", "Truck 07")
        assertEquals("2", screen.findViewById<TextView>(R.id.tvSelectedDevicesNumber).text.toString())

        screen.findViewById<View>(R.id.cvButtonSelectTemplate).performClick()
        // The first template item is a "No Template" choice, followed by the server's templates in
        // order.
        assertEquals(listOf("No Template", "Restart tracker", "Locate"),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
        chooseInSelector("Locate")
        // Picking a template fills the message field with that template's text.
        assertEquals("WHERE#", screen.findViewById<EditText>(R.id.etSmsMessage).text.toString())

        screen.findViewById<View>(R.id.fabSend).performClick()
        // A successful send finishes the screen.
        TestBackend.waitFor { screen.isFinishing }
        val sent = sentCommands(server).single()
        assertEquals("sms", sent["channel"].asString)
        assertEquals("WHERE#", sent["message"].asString)
        assertEquals(listOf(1, 2), sent.getAsJsonArray("devices").map { it.asInt })
    }

    @Test
    fun smsCommandGoesToTheCheckedOneOfTwoDevicesSharingAName() {
        // Renames the second device so two devices share the name "Van 01". The test then ticks by
        // position 1, so only id 2 may be sent; choosing by name would pick the wrong one.
        synchronized(server.state()) { server.state().getAsJsonArray("devices")[1].asJsonObject.addProperty("name", "Van 01") }
        val screen = Robolectric.buildActivity(SmsCommandsActivity::class.java).setup().get()
        TestBackend.waitFor { screen.findViewById<TextView>(R.id.tvButtonTemplate).text.toString() == "No Template" }
        screen.findViewById<View>(R.id.cvButtonSelectDevices).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Van 01", dialog.listView.adapter.getItem(1).toString())
        dialog.listView.performItemClick(null, 1, 1L)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<EditText>(R.id.etSmsMessage).setText("STATUS#")
        screen.findViewById<View>(R.id.fabSend).performClick()
        TestBackend.waitFor { screen.isFinishing }
        assertEquals(listOf(2), sentCommands(server).single().getAsJsonArray("devices").map { it.asInt })
    }

    @Test
    fun smsCommandRefusalsKeepTheScreenOpen() {
        val screen = Robolectric.buildActivity(SmsCommandsActivity::class.java).setup().get()
        TestBackend.waitFor { screen.findViewById<TextView>(R.id.tvButtonTemplate).text.toString() == "No Template" }
        val message = screen.findViewById<EditText>(R.id.etSmsMessage)
        val send = screen.findViewById<View>(R.id.fabSend)

        send.performClick()
        // Refusals are checked in order: an empty message first, then no devices. Both toasts are
        // shown at once, before any request.
        assertEquals("Message is empty!", ShadowToast.getTextOfLatestToast())
        message.setText("STATUS#")
        send.performClick()
        assertEquals("0 devices selected!", ShadowToast.getTextOfLatestToast())

        checkDevices(screen, "Trailer 12")
        send.performClick()
        // A device without a SIM number is refused with a toast that arrives later. The screen
        // must stay open and no command may be recorded.
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "Trailer 12 has no SIM number." }
        assertFalse(screen.isFinishing)
        assertTrue(sentCommands(server).isEmpty())
    }
}
