/*
 * Declares the receiving module's data contract. It has three asynchronous remote operations that
 * report through an optional completion, plus synchronous load, save and reset of the locally kept
 * ReceivingEntity.
 */
package com.lanleza.android.modules.receiving.domain.repositories

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.modules.receiving.data.models.PackageShipment
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.modules.receiving.domain.usecases.CreateNewInvoiceParams
import com.lanleza.android.modules.receiving.domain.usecases.PotCustomerParam
import com.lanleza.android.modules.receiving.domain.usecases.UpdatePackageWeightParams
import com.lanleza.android.modules.validasiBerat.model.CreateNewInvoiceResponse

interface ReceivingRepository {
    /**
     * Completion defaults to null here and for updatePackagesWeight. createNewInvoice has no
     * default, so its callers must pass one explicitly, even if it is null.
     */
    fun potCustomerToHub(params: PotCustomerParam, completion: ((TaskResult<PotCustomerResponse, Failure>) -> Unit)? = null)
    fun updatePackagesWeight(params: UpdatePackageWeightParams, completion: ((TaskResult<List<PackageShipment>, Failure>) -> Unit)? = null)
    fun createNewInvoice(params: CreateNewInvoiceParams, completion: ((TaskResult<CreateNewInvoiceResponse, Failure>) -> Unit)?)
    /**
     * The result is nullable, and GetReceivingData reports a null result as a failure.
     */
    fun loadReceivingData(): ReceivingEntity?
    fun saveReceivingData(receivingData: ReceivingEntity)
    fun resetReceivingData()
}
