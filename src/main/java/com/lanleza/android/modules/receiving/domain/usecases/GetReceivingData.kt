/*
 * Reads the stored receiving state and reports it through completion; resetData clears that state.
 */
package com.lanleza.android.modules.receiving.domain.usecases

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.NoParams
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.cores.usecases.Usecase
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository

class GetReceivingData(private val repository: ReceivingRepository): Usecase<ReceivingEntity, NoParams>() {

    override fun call(params: NoParams, completion: ((TaskResult<ReceivingEntity, Failure>) -> Unit)?) {
        // Delivers Complete with the stored entity, or Fail wrapping a NullPointerException when
        // the repository returns null, so a missing record reaches callers as an error rather than
        // as a null value.
        repository.loadReceivingData()?.run {
            completion?.invoke(TaskResult.Complete(this))
        } ?: run {
            completion?.invoke(TaskResult.Fail(Failure.Error(error = NullPointerException())))
        }
    }

    fun resetData() {
        repository.resetReceivingData()
    }

}
