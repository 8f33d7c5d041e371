/*
 * Forwards the full RootResponseModel of ScanContainerVM.ContainerItem to the completion, so the
 * receiver gets the envelope as well as the container item.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.RootResponseModel
import com.lanleza.android.model.ScanContainerVM

class CloseContainerCallback(private val completion:(RootResponseModel<ScanContainerVM.ContainerItem>) -> Unit):((RootResponseModel<ScanContainerVM.ContainerItem>) -> Unit) {
    override fun invoke(response: RootResponseModel<ScanContainerVM.ContainerItem>) {
        completion(response)
    }
}
