/*
 * Implements the receiving network calls with one pattern. Each builds a service from the
 * identifier and auth, and passes the endpoint call to the shared ApiRequestHandler. It translates
 * the handler's result by unwrapping the response data or passing the Failure through, then
 * registers the returned task with assignTask from the base class. Completions are optional, so a
 * null callback simply drops the result.
 */
package com.lanleza.android.modules.receiving.data.datasources

import com.lanleza.android.cores.datasources.BaseRxRemoteDatasources
import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.modules.receiving.data.models.PackageShipment
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.validasiBerat.model.CreateNewInvoiceResponse
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.ServiceGenerator
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ReceivingRemoteDataSourcesImpl : BaseRxRemoteDatasources(), ReceivingRemoteDataSources {

    /**
     * Uses the shared handler instance for every call instead of holding its own.
     */
    private fun getRequestHandler() = ApiRequestHandler.instance

    override fun potCustomerToHub(
        auth: String,
        identifier: String,
        packages: RequestBody,
        receiverName: RequestBody,
        signature: MultipartBody.Part,
        completion:((TaskResult<PotCustomerResponse, Failure>) -> Unit)?
    ) {
        // The service is built on each call from the arguments given, so every request uses the
        // auth passed in with it.
        val serviceApi = ServiceGenerator.createService(identifier, auth)
        val task = getRequestHandler().performApiCall(
            serviceApi.potCustomerToHub(packages, receiverName, signature)
        ) {
            when(it){
                is TaskResult.Complete -> completion?.invoke(TaskResult.Complete(it.result.data))
                is TaskResult.Fail -> completion?.invoke(TaskResult.Fail(it.error))
            }
        }
        assignTask(task)
    }

    override fun updatePackageWeight(auth: String, identifier: String, packages: RequestBody, completion:((TaskResult<List<PackageShipment>, Failure>) -> Unit)?) {
        val serviceApi = ServiceGenerator.createService(identifier, auth)
        val task = getRequestHandler().performApiCall(
            serviceApi.updateWeight(packages)
        ) {
            // Unlike the other two calls, null data becomes an empty list here, so a completed
            // weight update always reports a non-null list.
            when(it){
                is TaskResult.Complete -> completion?.invoke(TaskResult.Complete(it.result.data ?: listOf()))
                is TaskResult.Fail -> completion?.invoke(TaskResult.Fail(it.error))
            }
        }
        assignTask(task)
    }

    override fun createNewInvoice(
        auth: String,
        identifier: String,
        shipmentPackages: RequestBody,
        paymentMethod: RequestBody,
        completion: ((TaskResult<CreateNewInvoiceResponse, Failure>) -> Unit)?
    ) {
        val serviceApi = ServiceGenerator.createService(identifier, auth)
        val task = getRequestHandler().performApiCall(
            serviceApi.createNewInvoice(shipmentPackages, paymentMethod)
        ) {
            // Data is forwarded as received, and a Fail keeps the handler's Failure unchanged.
            when(it){
                is TaskResult.Complete -> completion?.invoke(TaskResult.Complete(it.result.data))
                is TaskResult.Fail -> completion?.invoke(TaskResult.Fail(it.error))
            }
        }
        assignTask(task)
    }
}
