/*
 * Outcome of a network fetch: data on success or a FetchError.
 */
package com.lanleza.android.utils.networking

sealed class NetworkResult<out T, out E> {
    class Complete<T>(val data: T): NetworkResult<T, FetchError>()
    class Failure<T>(val error: FetchError): NetworkResult<T, FetchError>()
}
