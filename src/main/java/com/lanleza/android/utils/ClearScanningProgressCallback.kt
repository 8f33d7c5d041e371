/*
 * Forwards the Boolean success flag unchanged to the stored completion.
 */
package com.lanleza.android.utils

class ClearScanningProgressCallback (private val completion: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        completion(isSuccess)
    }

}
