/*
 * Forwards the CommonBody response unchanged to the stored completion.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.CommonBody

class PodHubToCustomerCallback (private val completion: (CommonBody) -> Unit) : (CommonBody) -> Unit {
    override fun invoke(response: CommonBody) {
        completion(response)
    }

}
