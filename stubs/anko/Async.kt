// Stand-in for org.jetbrains.anko's doAsync / uiThread (the Anko library is not served here).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Carries the receiver of doAsync so that uiThread can hand it back on the main thread. */
class AnkoAsyncContext<T>(val receiver: T)

private val asyncExecutor = Executors.newCachedThreadPool()

/** Runs the task on a background thread; an exception it throws is printed. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Runs f with the doAsync receiver on the main looper. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val receiver = receiver
    if (Looper.getMainLooper() == Looper.myLooper()) f(receiver)
    else Handler(Looper.getMainLooper()).post { f(receiver) }
}
