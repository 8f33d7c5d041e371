/*
 * Passes the ItemValidationResponse list from the array envelope to the completion. The list may
 * be null, and it is not checked here.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.RootResponseArrayModel

class PodCheckPaketCallback (private val completion: (List<ItemValidationResponse>?) -> kotlin.Unit?) : (RootResponseArrayModel<ItemValidationResponse>) -> Unit {
    override fun invoke(response: RootResponseArrayModel<ItemValidationResponse>) {
        completion(response.data)
    }
}
