/*
 * Passes invoice creation straight to the repository; the request is built in the repository
 * implementation.
 */
package com.lanleza.android.modules.receiving.domain.usecases

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.cores.usecases.Usecase
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository
import com.lanleza.android.modules.validasiBerat.model.CreateNewInvoiceResponse

class CreateNewInvoice(private val repository: ReceivingRepository):
        Usecase<CreateNewInvoiceResponse, CreateNewInvoiceParams>() {

    /**
     * With a null completion the call is still made, but nothing observes its outcome.
     */
    override fun call(params: CreateNewInvoiceParams, completion: ((TaskResult<CreateNewInvoiceResponse, Failure>) -> Unit)?) {
        repository.createNewInvoice(params, completion)
    }

}
