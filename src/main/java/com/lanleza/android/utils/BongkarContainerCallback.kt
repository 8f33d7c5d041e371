/*
 * Passes each CommonBody response unchanged to the stored completion and drops its result.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.CommonBody

class BongkarContainerCallback(private val completion: (CommonBody) -> Unit?) : (CommonBody) -> Unit? {
    override fun invoke(response: CommonBody) {
        completion(response)
    }
}
