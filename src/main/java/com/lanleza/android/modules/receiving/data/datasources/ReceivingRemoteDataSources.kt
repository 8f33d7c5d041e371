/*
 * Declares the three receiving network calls. Each takes the auth and identifier plus request
 * bodies, and reports either its result or a Failure through an optional callback.
 */
package com.lanleza.android.modules.receiving.data.datasources

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.modules.receiving.data.models.PackageShipment
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.validasiBerat.model.CreateNewInvoiceResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface ReceivingRemoteDataSources {
    /**
     * Only this call defaults completion to null, so callers may leave it out; the signature is
     * sent as a multipart part.
     */
    fun potCustomerToHub(auth : String, identifier : String, packages : RequestBody, receiverName : RequestBody, signature : MultipartBody.Part, completion:((TaskResult<PotCustomerResponse, Failure>) -> Unit)? = null)
    fun updatePackageWeight(auth : String, identifier : String, packages : RequestBody, completion:((TaskResult<List<PackageShipment>, Failure>) -> Unit)?)
    fun createNewInvoice(auth : String, identifier : String, shipmentPackages : RequestBody, paymentMethod : RequestBody, completion:((TaskResult<CreateNewInvoiceResponse, Failure>) -> Unit)?)
}
