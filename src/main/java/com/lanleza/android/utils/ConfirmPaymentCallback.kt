/*
 * Runs the completion after any CommonBody arrives, without reading the response body.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.CommonBody

class ConfirmPaymentCallback(val completion: () -> Unit): (CommonBody) -> Unit {
    override fun invoke(response: CommonBody) {
        completion()
    }

}
