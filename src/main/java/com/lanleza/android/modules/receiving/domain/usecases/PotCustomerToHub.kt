/*
 * Use case that forwards a POT submission to ReceivingRepository.potCustomerToHub. A
 * PotCustomerResponse or a Failure comes back through the optional completion callback.
 */
package com.lanleza.android.modules.receiving.domain.usecases

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.cores.usecases.Usecase
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository

class PotCustomerToHub(
        private val repository: ReceivingRepository
) : Usecase<PotCustomerResponse, PotCustomerParam>() {

    override fun call(params: PotCustomerParam, completion: ((TaskResult<PotCustomerResponse, Failure>) -> Unit)?) {
        // Returns Unit, so the outcome can be seen only through completion.
        return repository.potCustomerToHub(params, completion)
    }
}
