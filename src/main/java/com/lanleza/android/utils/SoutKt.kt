/*
 * Forwards to Sout from top-level functions compiled into the JVM class SoutKt; shout also catches
 * any exception thrown while logging and prints it unconditionally.
 */
@file:JvmName("SoutKt")

package com.lanleza.android.utils

internal fun shout(key: String, any: Any?) {
    try {
        Sout.log(key, any)
    } catch (e: Exception) {
        println(e)
    }
}

internal fun traceThisContext(activityClass: Class<*>) {
    Sout.log("View Context", activityClass.simpleName)
}

internal fun traceException(e: Exception) {
    Sout.trace(e)
}
