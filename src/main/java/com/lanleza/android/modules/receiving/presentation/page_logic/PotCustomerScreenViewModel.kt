/*
 * Holds the receiver-confirmation screen's state: the receiver name, the signature image path, the
 * chosen payment method, the receiving entity and its note. Observable setters push note,
 * payment-confirmation and go-to-main-menu changes to callbacks that the screen registers.
 * bindData replays the current note for a callback that is registered after updateReceivingEntity.
 * Validation needs both a name and a signature, and resetStates deletes the signature file.
 */
package com.lanleza.android.modules.receiving.presentation.page_logic

import com.lanleza.android.R
import com.lanleza.android.cores.presentation.BaseViewModelLawaran
import com.lanleza.android.modules.receiving.data.models.ReceivingData
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.utils.FileHelper
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.shout
import kotlin.properties.Delegates

class PotCustomerScreenViewModel : BaseViewModelLawaran() {

    private var _receiverName: String by Delegates.observable("") { _, _, _ -> }
    private var _signatureFilePath: String by Delegates.observable("") { _, _, _ -> }
    /**
     * Every assignment fires isShouldToMainMenu, even if the value is unchanged, and nothing is
     * delivered while no callback is set.
     */
    private var _isShouldGotoMainMenu: Boolean by Delegates.observable(false) { _, _, newValue ->
        isShouldToMainMenu?.invoke(newValue)
    }
    private var _paymentConfirmationData: String by Delegates.observable("") { _, _, newValue ->
        paymentConfirmationData?.invoke(newValue)
    }
    private var _selectedPaymentMethod: PaymentMethod = PaymentMethod()
    private var receivingEntity: ReceivingEntity = ReceivingData()
    /**
     * Assigned from updateReceivingEntity, so each new entity pushes its note to noteCorpin.
     */
    private var note: String by Delegates.observable("") { _, _, newValue ->
        noteCorpin?.invoke(newValue)
    }
    var isShouldToMainMenu: ((Boolean) -> Unit)? = null
    var paymentConfirmationData: ((String) -> Unit)? = null
    var noteCorpin: ((String) -> Unit)? = null

    val receiverName: String
        get() = _receiverName

    val signatureFilePath: String
        get() = _signatureFilePath

    val paymentMethods: List<PaymentMethod>
        get() = PaymentMethod.paymentMethods

    val paymentMethodLabels: List<String>
        get() = paymentMethods.map { it.description }

    val selectedPaymentMethod: PaymentMethod
        get() = _selectedPaymentMethod

    /**
     * Throws if the entity's shipment is null, so call this only after updateReceivingEntity has
     * supplied an entity with a shipment.
     */
    fun isCorpinPaymentMethod(): Boolean = receivingEntity.shipment!!.metodeBayar == "Corporate PIN"

    fun isAnyPalletsDidRevision(): Boolean = receivingEntity.packagesValidation.isNotEmpty()

    /**
     * The name is checked before the signature, so if both are empty only the name message is
     * shown; let discards the toast result and yields false.
     */
    fun isValidPotData(): Boolean =
        if (_receiverName.isEmpty()) showToast(activity.stringGet(R.string.message_empty_receiver_name)).let { false }
        else if (_signatureFilePath.isEmpty()) showToast(activity.stringGet(R.string.message_empty_receiver_signature)).let { false }
        else true

    fun isAnyCorpinNote(): Boolean = receivingEntity.note.isNotEmpty()

    override fun resetStates() {
        super.resetStates()
        // Deletes the file at the current signature path but does not clear the path itself.
        FileHelper.delImage(signatureFilePath)
    }

    fun setPaymentConfirmationData(paymentConfirmationData: String) {
        _paymentConfirmationData = paymentConfirmationData
    }

    fun updateReceivingEntity(entity: ReceivingEntity) {
        receivingEntity = entity
        note = entity.note
        shout("entity note", receivingEntity.note)
    }

    fun updateReceiverName(name: String) {
        _receiverName = name
    }

    fun updateSignatureFilePath(path: String) {
        _signatureFilePath = path
    }

    fun updateSelectedPaymentMethod(position: Int) {
        // The position indexes paymentMethods in the same order as paymentMethodLabels; a position
        // outside that range throws.
        _selectedPaymentMethod = paymentMethods[position]
    }

    fun setShouldGotoMainMenu(isShouldGo: Boolean) {
        _isShouldGotoMainMenu = isShouldGo
    }

    fun bindData() {
        // Re-sends the stored note, because the assignment in updateReceivingEntity only reaches a
        // callback that already existed at that moment.
        noteCorpin?.invoke(note)
    }
}
