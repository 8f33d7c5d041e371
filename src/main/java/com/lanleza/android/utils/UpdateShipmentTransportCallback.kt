/*
 * Passes the raw response body through unchanged, leaving reading and closing it to completion.
 */
package com.lanleza.android.utils

import okhttp3.ResponseBody

internal class UpdateShipmentTransportCallback(val completion: (ResponseBody) -> Unit) : Function1<ResponseBody, Unit> {
    override operator fun invoke(responseBody: ResponseBody) {
        completion(responseBody)
    }
}
