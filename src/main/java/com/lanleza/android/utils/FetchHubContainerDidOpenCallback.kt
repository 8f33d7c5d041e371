package com.lanleza.android.utils

import com.lanleza.android.model.HubVM

/**
 * Passes only the hub list from the body on to completion.
 */
class FetchHubContainerDidOpenCallback(private val completion: (List<HubVM.HubItem>) -> kotlin.Unit?):(HubVM.CommonBody) -> Unit {
    override fun invoke(response: HubVM.CommonBody) {
        completion(response.data)
    }

}
