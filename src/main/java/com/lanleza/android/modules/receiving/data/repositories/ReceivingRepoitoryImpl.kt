/*
 * Implements ReceivingRepository by splitting the work between two sources. The three network
 * operations turn their string parameters into request bodies and pass them, together with auth
 * and identifier, to the remote source. Load, save and reset go straight to the local source.
 * Remote results reach the caller only through the completion callback, which is passed along
 * untouched and may be null.
 */
package com.lanleza.android.modules.receiving.data.repositories

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.modules.receiving.data.datasources.ReceivingLocalDataSources
import com.lanleza.android.modules.receiving.data.datasources.ReceivingRemoteDataSources
import com.lanleza.android.modules.receiving.data.models.PackageShipment
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository
import com.lanleza.android.modules.receiving.domain.usecases.CreateNewInvoiceParams
import com.lanleza.android.modules.receiving.domain.usecases.PotCustomerParam
import com.lanleza.android.modules.receiving.domain.usecases.UpdatePackageWeightParams
import com.lanleza.android.modules.validasiBerat.model.CreateNewInvoiceResponse
import com.lanleza.android.utils.extension.createMultipartImageFile
import com.lanleza.android.utils.extension.createRequestBody
import java.io.File

class ReceivingRepoitoryImpl constructor(
        private val remoteDataSource: ReceivingRemoteDataSources,
        private val localDataSource: ReceivingLocalDataSources):
        ReceivingRepository {

    /**
     * Builds three parts before the call: the packages and the name as request bodies, and the
     * signature file at signingPathValue as a multipart part keyed "POT[signature]". The File is
     * only constructed here; this method neither reads nor checks it.
     */
    override fun potCustomerToHub(params: PotCustomerParam, completion: ((TaskResult<PotCustomerResponse, Failure>) -> Unit)?) {
        val jsonOfPackage = createRequestBody(params.packages)
        val jsonName = createRequestBody(params.name)
        val imagePart = createMultipartImageFile("POT[signature]", File(params.signingPathValue))
        remoteDataSource.potCustomerToHub(params.auth, params.identifier, jsonOfPackage, jsonName, imagePart, completion)
    }

    /**
     * Only the packages string becomes a request body; auth and identifier go to the remote source
     * as plain strings.
     */
    override fun updatePackagesWeight(params: UpdatePackageWeightParams, completion: ((TaskResult<List<PackageShipment>, Failure>) -> Unit)?) {
        val jsonOfPackage = createRequestBody(params.packages)
        remoteDataSource.updatePackageWeight(params.auth, params.identifier, jsonOfPackage, completion)
    }

    /**
     * Shipment packages and payment method become two separate request bodies, and the remote call
     * receives them as separate arguments.
     */
    override fun createNewInvoice(params: CreateNewInvoiceParams, completion: ((TaskResult<CreateNewInvoiceResponse, Failure>) -> Unit)?) {
        val jsonOfPackage = createRequestBody(params.shipmentPackages)
        val jsonPayment = createRequestBody(params.paymentMethod)
        remoteDataSource.createNewInvoice(params.auth, params.identifier, jsonOfPackage, jsonPayment, completion)
    }

    override fun loadReceivingData(): ReceivingEntity? = localDataSource.loadData()

    override fun saveReceivingData(receivingData: ReceivingEntity) =
            localDataSource.save(receivingData)

    override fun resetReceivingData() = localDataSource.reset()

}
