/*
 * Sends the note by turning the containers JSON and the note into request bodies and posting them
 * through a service built from the caller's identifier and auth. The network result is then mapped
 * to an API result for the optional callback. A completed fetch passes its data through unchanged.
 * A failed fetch gets a message built with the context, and an unauthorized fetch error is kept
 * apart from every other failure.
 */
package com.lanleza.android.repositories.unloading

import android.content.Context
import com.lanleza.android.model.CommonBody
import com.lanleza.android.utils.extension.createRequestBody
import com.lanleza.android.utils.networking.ApiError
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.ApiResult
import com.lanleza.android.utils.networking.FetchError
import com.lanleza.android.utils.networking.NetworkResult
import com.lanleza.android.utils.networking.ServiceGenerator
import com.lanleza.android.utils.networking.defineFetchErrorResultMessage

class UnloadingRxFetcher(private val context: Context): UnloadingApi {

    override fun sendNote(auth: String,
                          identifier: String,
                          note: String,
                          containersJson: String, completion: ((ApiResult<CommonBody, ApiError>) -> Unit)?) {

        // The service is created on each call, using this call's identifier and auth.
        val service = ServiceGenerator.createService(identifier, auth)
        ApiRequestHandler.instance.performFetch(
            service.containerNote(
                containersJson.createRequestBody(),
                note.createRequestBody())) { result ->

            when(result) {
                is NetworkResult.Complete -> {
                    // With a null completion the request still runs, but its result is dropped.
                    completion?.invoke(
                        ApiResult.Complete(result.data))
                }
                is NetworkResult.Failure -> handleFailureResult(result, completion)
            }
        }
    }

    private fun handleFailureResult(result: NetworkResult.Failure<CommonBody>,
                                    completion: ((ApiResult<CommonBody, ApiError>) -> Unit)?) {

        // The message is built once and is used by both error kinds below.
        val text = defineFetchErrorResultMessage(context, result.error)
        when(result.error) {
            is FetchError.Unauthorized -> {
                val error = ApiError.Unauthorized(text)
                completion?.invoke(ApiResult.Failure(error))
                // Returning here stops the generic failure below from also firing, so the callback
                // runs once per result.
                return
            }
            else -> {}
        }
        val error = ApiError.Failure(text)
        completion?.invoke(ApiResult.Failure(error))
    }
}
