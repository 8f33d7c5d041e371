/*
 * Declares the contract for sending an unloading note along with containers JSON, with the outcome
 * delivered to an optional callback.
 */
package com.lanleza.android.repositories.unloading

import com.lanleza.android.model.CommonBody
import com.lanleza.android.utils.networking.ApiError
import com.lanleza.android.utils.networking.ApiResult

interface UnloadingApi {

    fun sendNote(auth: String, identifier: String, note: String,
                 containersJson: String, completion: ((ApiResult<CommonBody, ApiError>) -> Unit)? = null)

}
