/*
 * Turns a FetchError into a user-facing string: fixed text for session expiry and unknown, the
 * parsed error body for rejected requests, and a mapping by exception type for thrown errors.
 */
package com.lanleza.android.utils.networking

import android.content.Context

fun defineFetchErrorResultMessage(context: Context, result: FetchError): String {
    return when(result) {
        is FetchError.Unauthorized -> {
            "Session has expired"
        }
        is FetchError.FailureRequest -> {
            NetworkTaskException.parseErrorBodyResponse(result.errBody)
        }
        is FetchError.Error -> {
            NetworkTaskException.parseNetworkException(context, result.error)
        }
        is FetchError.Unknown -> "Something went wrong"
    }
}
