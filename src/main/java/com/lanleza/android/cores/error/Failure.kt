/*
 * Closed set of request failure kinds; two of them carry an error body or a throwable.
 */
package com.lanleza.android.cores.error

import okhttp3.ResponseBody

sealed class Failure {
    class Unauthorized : Failure()
    class InternalServerError : Failure()
    class ParsingError : Failure()
    class FailureRequest(val errBody: ResponseBody?) : Failure()
    class Error(val error: Throwable) : Failure()
    class Unknown : Failure()
}
