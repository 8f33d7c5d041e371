/*
 * Ways a fetch can fail: expired session, rejected request with its body, thrown error, or
 * unknown.
 */
package com.lanleza.android.utils.networking

import okhttp3.ResponseBody

sealed class FetchError {
	class Unauthorized: FetchError()
	class FailureRequest(val errBody: ResponseBody?): FetchError()
	class Error(val error: Throwable): FetchError()
	class Unknown: FetchError()
}
