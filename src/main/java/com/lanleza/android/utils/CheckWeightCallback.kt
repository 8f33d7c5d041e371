/*
 * Takes the RootResponseModel of CheckWeight.Response and passes only its data field to the
 * completion, so the envelope is not seen downstream.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.RootResponseModel
import com.lanleza.android.modules.receiving.data.models.CheckWeight

class CheckWeightCallback(private val completion: (CheckWeight.Response) -> Unit): (RootResponseModel<CheckWeight.Response>) -> Unit {
    override fun invoke(response: RootResponseModel<CheckWeight.Response>) {
        completion(response.data)
    }
}
