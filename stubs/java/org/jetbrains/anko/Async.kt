// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko): runs a block on a background pool and
// posts results back to the main thread while the receiver is still referenced; Anko is not served here.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync block runs in: a weak reference to the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** The pool doAsync blocks run on; daemon threads, so a finished test or run is not held open. */
object BackgroundExecutor {
    var executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "doAsync").apply { isDaemon = true }
    }

    fun <T> submit(task: () -> T): Future<T> = executor.submit(Callable { task() })
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] off the main thread. A failure goes to [exceptionHandler], or is printed when there
 * is none, and is kept in the returned Future.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (throwable: Throwable) {
            if (exceptionHandler != null) exceptionHandler(throwable) else throwable.printStackTrace()
            throw throwable
        }
    }
}

/**
 * Runs [f] with the receiver on the main thread (at once when already there, else posted). Returns
 * false, running nothing, when the receiver has already been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver)
    } else {
        mainHandler.post { f(receiver) }
    }
    return true
}
