package com.lanleza.android.utils

import com.lanleza.android.model.HubVM

/**
 * Passes only the hub list from the body on to completion.
 */
class FetchHubContainerDidOpenCallback(private val completion: (List<HubVM.HubItem>) -> kotlin.Unit?):(HubVM.CommonBody) -> Unit {
    override fun invoke(p1: HubVM.CommonBody) {
        completion(p1.data)
    }

}
