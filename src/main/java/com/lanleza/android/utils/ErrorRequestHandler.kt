/*
 * Turns any Throwable into a message with getNetworkingError on the Activity. It wraps that
 * message in a MessageInfo titled failedTitle and gives it to failureHandler.
 */
package com.lanleza.android.utils

import android.app.Activity

import com.lanleza.android.utils.extension.getNetworkingError

class ErrorRequestHandler(private val ctx: Activity, private val failureHandler: (Any) -> Unit): (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val msg = ctx.getNetworkingError(error)
        val info = MessageInfo(failedTitle, msg)
        failureHandler(info)
    }

}
