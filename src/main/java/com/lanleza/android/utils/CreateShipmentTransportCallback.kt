package com.lanleza.android.utils

import okhttp3.ResponseBody

/**
 * Forwards the raw OkHttp ResponseBody and leaves reading it to completion.
 */
class CreateShipmentTransportCallback(val completion:(ResponseBody) -> Unit) : (ResponseBody) -> Unit {
    override fun invoke(p1: ResponseBody) {
        completion(p1)
    }
}
