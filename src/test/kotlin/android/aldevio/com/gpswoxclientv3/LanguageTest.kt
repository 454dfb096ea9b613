/*
 * Robolectric tests for the language sheet on the sign-in screen. openSheet taps the language
 * label and returns the sheet's list. Its rows are read by asking the adapter for fresh views, so
 * the checks do not depend on layout. Picking a row stores the language in ShPref and recreates
 * the screen. The second test then starts a backend and checks that a login request carries the
 * stored code as its "lang" parameter.
 */
package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** The language sheet of the sign-in screen. */
@RunWith(AppTestRunner::class)
class LanguageTest {

    /**
     * Returns the sheet's list once the dialog is showing.
     */
    private fun openSheet(login: LoginActivity): ListView {
        login.findViewById<View>(R.id.tvLanguage).performClick()
        waitForFrames { ShadowDialog.getLatestDialog()?.isShowing == true }
        return (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById(R.id.lvLanguage)!!
    }

    /**
     * Builds a fresh row for every index with a null convert view. This covers every language, not
     * only the rows on screen.
     */
    private fun checkedNames(list: ListView): List<String> = (0 until list.adapter.count)
        .map { list.adapter.getView(it, null, list).findViewById<RadioButton>(R.id.rbLanguage) }
        .filter { it.isChecked }.map { it.text.toString() }

    @Test
    fun spanishOfTheUnitedStatesSwitchesToSpanish() {
        // Pauses the shadow choreographer, so frame callbacks run only when the test lets them.
        ShadowChoreographer.setPaused(true)
        val list = openSheet(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        val spanish = (0 until list.adapter.count).first {
            list.adapter.getView(it, null, list).findViewById<RadioButton>(R.id.rbLanguage).text == "Spanish (United States)"
        }
        list.performItemClick(list.adapter.getView(spanish, null, list), spanish, spanish.toLong())

        // The region is dropped: "Spanish (United States)" is stored as plain "es".
        assertEquals("es", ShPref.getString("language_code_key_pref", ""))
    }

    @Test
    fun pickingALanguageStoresItRecreatesTheScreenAndIsSentWithRequests() {
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val list = openSheet(controller.get())
        // 22 languages, with Portuguese (Brazil) as the only one checked before any choice is
        // made.
        assertEquals(22, list.adapter.count)
        assertEquals(listOf("Portuguese (Brazil)"), checkedNames(list))

        val french = (0 until list.adapter.count).first {
            list.adapter.getView(it, null, list).findViewById<RadioButton>(R.id.rbLanguage).text == "French"
        }
        val first = controller.get()
        list.performItemClick(list.adapter.getView(french, null, list), french, french.toLong())
        // The sheet's dismiss message recreates the screen; Robolectric cannot give the new window focus from inside
        // that message (ActivityController.windowFocusChanged throws), but the new screen exists by then.
        runCatching { waitForFrames { controller.get() !== first } }

        assertEquals("fr", ShPref.getString("language_code_key_pref", ""))
        assertEquals("French", ShPref.getString("language_key_pref", ""))
        val recreated = controller.get()
        // The recreated screen runs under the French locale.
        assertEquals("fr", recreated.resources.configuration.locales[0].language)
        assertTrue(recreated !== first)
        // Only French is marked selected in the new screen's list.
        assertEquals(listOf("French"), recreated.appLanguagesList.filter { it.isSelected }.map { it.languageFullName })

        val server = TestBackend.start()
        try {
            // Points the app at the local backend so the real networking code sends the request.
            ShPref.put("base_app_url", "http://127.0.0.1:${server.port}/api/")
            val sent = NetworkingManager().loginUser(TestBackend.EMAIL, TestBackend.PASSWORD).execute()
            assertTrue(sent.isSuccessful)
            assertEquals("fr", sent.raw().request().url().queryParameter("lang"))
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop()
        }
    }
}
