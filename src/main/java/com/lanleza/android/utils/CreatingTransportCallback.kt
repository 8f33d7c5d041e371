/*
 * Passes only the nullable String data of a ResponseStringData to the completion.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.ResponseStringData

class CreatingTransportCallback(val completion:(String?) -> Unit) : (ResponseStringData) -> Unit {
    override fun invoke(response: ResponseStringData) {
        completion(response.data)
    }
}
