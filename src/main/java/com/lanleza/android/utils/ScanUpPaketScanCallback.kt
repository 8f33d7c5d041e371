/*
 * Adapts a response wrapper into a completion callback by passing on only its data field, typed as
 * Any?, so callers must cast it. A null data is passed on as null.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.RootResponseArrayModel

internal class ScanUpPaketScanCallback(private val completion: (Any?) -> Unit) : Function1<RootResponseArrayModel<ItemValidationResponse>, Unit> {
    override operator fun invoke(response: RootResponseArrayModel<ItemValidationResponse>) {
        completion(response.data)
    }
}
