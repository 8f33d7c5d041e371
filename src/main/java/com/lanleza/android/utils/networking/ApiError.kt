/*
 * Error kinds an API call reports, each carrying a display message.
 */
package com.lanleza.android.utils.networking

sealed class ApiError {
	class Unauthorized(val message: String): ApiError()
	class Failure(val message: String): ApiError()
}
