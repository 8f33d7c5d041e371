/*
 * Passes the raw OkHttp ResponseBody on, so the completion must read and close it.
 */
package com.lanleza.android.utils

import okhttp3.ResponseBody

class CreateShipmentTransportCallback(val completion:(ResponseBody) -> Unit) : (ResponseBody) -> Unit {
    override fun invoke(responseBody: ResponseBody) {
        completion(responseBody)
    }
}
