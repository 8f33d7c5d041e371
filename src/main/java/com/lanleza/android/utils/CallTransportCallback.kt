/*
 * Hands the whole RootResponseModel of CallIzzyTransport.Data to the completion, so the caller
 * reads both the envelope and its data.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.CallIzzyTransport
import com.lanleza.android.model.RootResponseModel

class CallTransportCallback(private val completion: (RootResponseModel<CallIzzyTransport.Data>) -> Unit): (RootResponseModel<CallIzzyTransport.Data>) -> Unit {
    override fun invoke(response: RootResponseModel<CallIzzyTransport.Data>) {
        completion(response)
    }
}
