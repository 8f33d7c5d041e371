/*
 * Logs to the console only in debug mode: each call checks PrefHelper.isDebugActivated before
 * printing a tagged line or a stack trace.
 */
package com.lanleza.android.utils

internal object Sout {
    fun log(key:String, any:Any?) {
        if (PrefHelper.isDebugActivated) println("\uD83D\uDE0E $key: $any")
    }

    fun trace(e: Exception) {
        if (PrefHelper.isDebugActivated) e.printStackTrace()
    }

    fun thisContext(activityClass: Class<*>) {
        log("View Context", activityClass.simpleName)
    }
}
