/*
 * Runs the POT submission chain for the receiving screen. It uploads the dimensions of the
 * selected packages, creates a new invoice when needed, and submits the POT with the receiver name
 * and signature path. It then picks payment confirmation or the main menu. Each step starts from
 * the previous step's callback, toggles the view model's loading indicator and reports failures as
 * messages. Payloads are built from receivingEntity, which is reloaded through GetReceivingData
 * before each JSON is built.
 */
package com.lanleza.android.modules.receiving.presentation.interactor

import com.lanleza.android.R
import com.lanleza.android.cores.error.FailureParser
import com.lanleza.android.cores.usecases.NoParams
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.model.UserParsel
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.modules.receiving.domain.usecases.CreateNewInvoice
import com.lanleza.android.modules.receiving.domain.usecases.CreateNewInvoiceParams
import com.lanleza.android.modules.receiving.domain.usecases.GetReceivingData
import com.lanleza.android.modules.receiving.domain.usecases.JsonItemPackage
import com.lanleza.android.modules.receiving.domain.usecases.PotCustomerParam
import com.lanleza.android.modules.receiving.domain.usecases.PotCustomerToHub
import com.lanleza.android.modules.receiving.domain.usecases.UpdatePackageWeightParams
import com.lanleza.android.modules.receiving.domain.usecases.UpdatePackagesWeight
import com.lanleza.android.modules.receiving.presentation.page_logic.PotCustomerScreenViewModel
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.stringGet

import org.jetbrains.anko.toast

class PotCustomerInteractor(
        private val viewModel: PotCustomerScreenViewModel,
        private val user: UserParsel,
        private val getReceivingData: GetReceivingData,
        private val createNewInvoice: CreateNewInvoice,
        private val potCustomerToHub: PotCustomerToHub,
        private val updatePackagesWeight: UpdatePackagesWeight
) {
    /**
     * Holds the last entity delivered by GetReceivingData. It stays null until a load completes,
     * and resetData does not clear it.
     */
    private var receivingEntity: ReceivingEntity? = null

    fun loadReceivingData() {
        loadReceivingEntity()
    }

    /**
     * Entry point of the chain. It does nothing when the view model reports invalid POT data.
     */
    fun updatePalletsWeight(){

        if(!viewModel.isValidPotData()){
            return
        }

        val json = setupPackageJson()
        viewModel.showLoading(true)
        viewModel.updateProgressLabel("Memproses paket")
        // Package dimensions are uploaded first; the invoice and POT steps start only after this
        // call succeeds.
        updatePackagesWeight.call(UpdatePackageWeightParams(
                auth = user.accessToken,
                identifier = user.identifier,
                packages = json
        )){
            viewModel.showLoading(false)
            if (it is TaskResult.Complete){
                // Branch order matters: the Corpin method skips invoice creation even when pallets
                // were revised. Otherwise, a revision forces a new invoice before submission.
                when {
                    viewModel.isCorpinPaymentMethod() ->{
                        submitPotCustomer()
                    }
                    viewModel.isAnyPalletsDidRevision() ->{
                        createNewInvoice()
                    }
                    else -> submitPotCustomer()

                }
            } else if (it is TaskResult.Fail){
                val message = FailureParser.mapFailureToMessage(viewModel.activity, it.error)
                viewModel.setMessage("Error Update Packages", message)
            }
        }
    }

    /**
     * Sends the codes of the selected packages with the receiver name and the signature file path.
     * On success it shows a toast, routes by payment method and then resets the stored receiving
     * data.
     */
    private fun submitPotCustomer() {
        val json = setupPackagesPotCustomer()
        viewModel.showLoading(true)
        viewModel.updateProgressLabel("Memproses POT")
        val potParam = PotCustomerParam(
                auth = user.accessToken,
                identifier = user.identifier,
                name = viewModel.receiverName,
                signingPathValue = viewModel.signatureFilePath,
                packages = json
        )
        potCustomerToHub.call(potParam) {
            viewModel.showLoading(false)
            if (it is TaskResult.Complete) {
                viewModel.activity.toast(viewModel.activity.stringGet(R.string.message_success_pot))
                checkPaymentMethod(it.result)
                // The reset happens only after a successful submission, and the cached
                // receivingEntity field still holds the old entity afterwards.
                deleteReceivingEntity()
            } else if (it is TaskResult.Fail) {
                val message = FailureParser.mapFailureToMessage(viewModel.activity, it.error)
                viewModel.setMessage(viewModel.activity.stringGet(R.string.str_failed), message)
            }
        }
    }

    /**
     * Creates an invoice from the codes in packagesValidation and the selected payment method
     * code. It continues to submitPotCustomer only if this call succeeds.
     */
    private fun createNewInvoice() {
        val json = setupPackageRevisionJson()
        viewModel.showLoading(true)
        createNewInvoice.call(CreateNewInvoiceParams(
                user.accessToken,
                user.identifier,
                json,
                viewModel.selectedPaymentMethod.code
        )){
            viewModel.showLoading(false)
            if (it is TaskResult.Complete){
               submitPotCustomer()
            } else if (it is TaskResult.Fail){
                val message = FailureParser.mapFailureToMessage(viewModel.activity, it.error)
                viewModel.setMessage("Error Create New Invoice", message)
            }
        }
    }


    /**
     * Builds a JSON list of package codes from packagesValidation rather than from the selection.
     * Returns an empty string when no entity is cached.
     */
    private fun setupPackageRevisionJson(): String {
        loadReceivingEntity()
        // The cache is read right after the load is requested, so the JSON reflects whatever
        // entity is stored when loadReceivingEntity returns.
        val entity = receivingEntity ?: return ""
        val packages = entity.packagesValidation.map {
            it.code
        }
        return LibraryApi.shared.convertToJson(packages)
    }

    /**
     * Maps each selected package to a JsonItemPackage, using its id as palletId plus its size,
     * weight and note. For example, three packages with two selected yield a two-element JSON
     * array.
     */
    private fun setupPackageJson(): String {
        loadReceivingEntity()
        val entity = receivingEntity ?: return ""
        val packages = entity.packages
                .filter {
                    it.isSelected
                }
                .map {
                    JsonItemPackage(
                            palletId = it.id,
                            height = it.height,
                            weight = it.weight,
                            length = it.length,
                            width = it.width,
                            note = it.note
                    )
                }
        return LibraryApi.shared.convertToJson(packages)
    }

    private fun deleteReceivingEntity() {
        getReceivingData.resetData()
    }

    /**
     * Decides the next screen: a null response goes straight to the main menu, and COD opens
     * payment confirmation. Any other method clears the payment data and returns to the main menu.
     */
    private fun checkPaymentMethod(body: PotCustomerResponse?) {
        if (body == null) {
            viewModel.setShouldGotoMainMenu(true)
            return
        }
        when (body.paymentMethod) {
            "COD" -> {
                val paymentConfirmationModel =
                        PaymentConfirmationModel.Builder()
                                .addShipmentId(body.shipmentId)
                                .addShipmentCode(receivingEntity!!.shipment!!.code)
                                .addAmount(body.price)
                                .build()
                viewModel.setShouldGotoMainMenu(false)
                viewModel.setPaymentConfirmationData(paymentConfirmationModel.toJson())
            }
            else -> {
                viewModel.setPaymentConfirmationData("")
                viewModel.setShouldGotoMainMenu(true)
            }
        }
    }

    /**
     * Uses the same selection filter as setupPackageJson but sends only codes, so both requests
     * cover the same packages if the cache does not change between them.
     */
    private fun setupPackagesPotCustomer(): String {
        loadReceivingEntity()
        val entity = receivingEntity ?: return ""
        val packages = entity.packages
                .filter {
                    it.isSelected
                }
                .map {
                    it.code
                }
        return LibraryApi.shared.convertToJson(packages)
    }

    /**
     * Asks GetReceivingData for the stored entity. On success it caches the entity and pushes it
     * to the view model; on failure it shows a toast and keeps the previous cache.
     */
    private fun loadReceivingEntity() {
        getReceivingData.call(NoParams()) {
            if (it is TaskResult.Complete) {
                receivingEntity = it.result
                viewModel.updateReceivingEntity(receivingEntity!!)
            } else if (it is TaskResult.Fail) {
                val message = FailureParser.mapFailureToMessage(viewModel.activity, it.error)
                viewModel.showToast(message)
            }
        }
    }
}
