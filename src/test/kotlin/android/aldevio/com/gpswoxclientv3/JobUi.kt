package android.aldevio.com.gpswoxclientv3

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/** What a user does and sees on the tasks and services screens: lists, list dialogs, toasts. */
object JobUi {
    /** Lets posted work, layout passes and frames run. */
    fun settle() {
        // Moves the clock 100 ms, so work posted with a delay up to that long runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The text of view [id] in every shown row of [list]. */
    fun texts(list: RecyclerView, id: Int): List<String> {
        settle()
        // Only attached children are read, not every adapter item.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** The shown row of [list] whose view [id] reads [text]. */
    fun row(list: RecyclerView, id: Int, text: String): View {
        settle()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(id).text.toString() == text }
    }

    /** Binds the holder of row [from] of [list] to the item at [to], as the list does when it recycles a row. */
    @Suppress("UNCHECKED_CAST")
    fun rebind(list: RecyclerView, from: Int, to: Int): View {
        settle()
        val holder = list.findViewHolderForAdapterPosition(from)!!
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, to)
        return holder.itemView
    }

    /** Taps [item] in the list dialog on screen. */
    fun choose(item: String) {
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // An item not in the dialog gives index -1.
        dialog.clickOnItem(dialog.items.map { it.toString() }.indexOf(item))
        settle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A copy of the stand-in's stored [key] list (tasks, services...). */
    fun stored(server: StubServer, key: String): List<JsonObject> = synchronized(server.state()) {
        // Deep copies are taken under the state lock, so later server changes don't show up in the
        // returned list.
        server.state().getAsJsonArray(key).map { it.asJsonObject.deepCopy() }
    }
}
