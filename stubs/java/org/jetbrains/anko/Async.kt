// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko): runs a block on a background thread
// and hands results to the main thread; Anko is not served here.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** What a doAsync block runs in: the object that started it. */
class AnkoAsyncContext<T>(val receiver: T)

// Daemon threads, so a finished test or run is not held open.
private val background = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

/** Runs [task] off the main thread. The app passes no failure handler (at most a null one). */
fun <T> T.doAsync(noHandler: Nothing? = null, task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    background.execute { context.task() }
}

/** Runs [f] with the object that started the block, on the main thread. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    // Always runs f; Anko holds the receiver weakly and skips f once it is gone.
    Handler(Looper.getMainLooper()).post { f(receiver) }
}
