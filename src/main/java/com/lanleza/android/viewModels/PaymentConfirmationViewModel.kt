/*
 * Holds a payment confirmation model and exposes its shipment code and amount as LiveData for the
 * screen. Calling updateModel replaces the model, which logs the old and new values as JSON and
 * pushes the new code and amount into the LiveData. confirmPayment then sends the stored
 * shipmentId through LibraryApi, showing a loading indicator until the request fails or completes.
 * On success it shows a toast and reports the task as completed.
 */
package com.lanleza.android.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanleza.android.R
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.utils.CurrencyManager
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.shout
import kotlin.properties.Delegates

class PaymentConfirmationViewModel : BaseViewModel() {
    /**
     * Delegates.observable calls its callback only when the property is reassigned, not for the
     * initial empty model, so the two LiveData fields below are seeded on their own.
     */
    private var model: PaymentConfirmationModel by Delegates.observable(
        initialValue = PaymentConfirmationModel("", "", 0.0)
    ) { property, oldValue, newValue ->
        shout("old ", LibraryApi.shared.convertToJson(oldValue))
        shout("new ", LibraryApi.shared.convertToJson(newValue))
        _shipmentCode.value = newValue.shipmentCode
        _price.value = newValue.amount
    }

    val _shipmentCode = MutableLiveData<String>().also { it.value = "" }
    val shipmentCode: LiveData<String> get() = _shipmentCode

    val _price = MutableLiveData<Double>().also { it.value = 0.0 }
    val price: LiveData<Double> get() = _price

    val formattedPrice: String
        get() = when (price.value!! > 0) {
            true -> CurrencyManager.formatRupiah(price.value!!)
            else -> "Rp. 0"
        }

    /**
     * Needs an attached activity. If updateModel was never called, this sends the default empty
     * shipmentId.
     */
    fun confirmPayment() {
        showLoading(true)
        addNetworkTask(
            task = LibraryApi.shared.confirmPayment(
                ctx = activity!!,
                shipmentId = model.shipmentId,
                failureHandler = {
                    showLoading(false)
                    setMessage(it.title, it.message)
                },
                completion = {
                    showLoading(false)
                    showToast(message = activity!!.stringGet(message = R.string.message_payment_confirmation_completion))
                    updateTaskCompletion(status = true)
                }
            )
        )
    }

    fun updateModel(model: PaymentConfirmationModel) {
        this.model = model
    }
}
