/*
 * Two-way result of an API call: data on success or an ApiError.
 */
package com.lanleza.android.utils.networking

sealed class ApiResult<out T, out E> {
    class Complete<T>(val data: T): ApiResult<T, ApiError>()
    class Failure<T>(val failure: ApiError): ApiResult<T, ApiError>()
}
