package com.lanleza.android.utils

// Receiver forms of traceThisContext and traceException in SoutKt.kt.

internal fun Class<*>.traceThisContext() = traceThisContext(this)

internal fun Exception.traceException() = traceException(this)
