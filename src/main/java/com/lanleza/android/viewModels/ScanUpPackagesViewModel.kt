/*
 * Tracks packages scanned into a container during scan-up, keeping them in one PaketScan. Every
 * reassignment of that object republishes the container label, the hint message and the list, and
 * saves or clears the stored copy. Mutators change the object in place and then reassign it, so
 * the observer fires even though the instance is the same. Local checks run before the two server
 * calls. Server responses flag items with warnings, either in the main list or in a separate error
 * list. Leaving the screen is driven by canGoBack and the popup flag, which are set from stored
 * progress.
 */
package com.lanleza.android.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.PODCustomerData
import com.lanleza.android.model.Paket
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.model.PaketScan
import com.lanleza.android.model.PaketSubmitting
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo

import kotlin.properties.Delegates

class ScanUpPackagesViewModel : BaseViewModel() {

    // Every reassignment publishes the scan state to the UI and persists it
    private var paketScan : PaketScan by Delegates.observable(PaketScan()) { property, oldValue, newValue ->
        containerCode.value = "Kontainer: ${newValue.containerCode}"
        // An empty list shows the start-scanning hint, and any content clears it.
        if (newValue.listPaket.isEmpty()) {
            updateMessageScan("Silakan mulai memindai Paket")
        } else {
            updateMessageScan("")
        }
        _listPaket.value = newValue.listPaket
        // Saving happens inside the observer, so every change to the scan is persisted without a
        // separate call.
        savePaketScanState()
    }

    var messageScan : MutableLiveData<String> = MutableLiveData()
    var containerCode : MutableLiveData<String> = MutableLiveData()
    val _listPaket : MutableLiveData<List<PaketPicked>> = MutableLiveData()
    val listPaket : LiveData<List<PaketPicked>> = _listPaket
    var _listPaketError : MutableLiveData<List<PaketPicked>> = MutableLiveData()
    var listPaketError : LiveData<List<PaketPicked>> = _listPaketError

    private val _canGoBack : MutableLiveData<Boolean> = MutableLiveData()
    val canGoBack : LiveData<Boolean> = _canGoBack

    private val _shouldShowPopupOption : MutableLiveData<Boolean> = MutableLiveData()
    val shouldShowPopupOption : LiveData<Boolean> = _shouldShowPopupOption

    init {
        messageScan.value = ""
        containerCode.value = ""
        _listPaket.value = emptyList()
        _listPaketError.value = emptyList()
        _canGoBack.value = false
        _shouldShowPopupOption.value = false
    }

    /**
     * Clears only the error list and the navigation flags. The scanned list and container stay as
     * they are.
     */
    override fun resetStates() {
        super.resetStates()
        _listPaketError.value = emptyList()
        _canGoBack.value = false
        _shouldShowPopupOption.value = false
    }

    fun updateListPaket(listPaket : List<PaketPicked>) {
        paketScan = paketScan.apply { this.listPaket = listPaket }
    }

    fun updateContainer(container: ScanContainerVM.Container) {
        paketScan = paketScan.apply {
            this.containerId = container.id
            this.containerCode = container.code
        }
    }

    fun loadInitialPaketList() {
        val paket = mutableListOf<PaketPicked>()

        // A null load leaves the list empty, which clears storage through the observer.
        LibraryApi.shared.paketService.loadPaket()?.forEach { it -> paket.add(it) }
        paketScan = paketScan.apply { this.listPaket = paket }
    }

    fun addNewPaket(code : String) {
        val newList = mutableListOf<PaketPicked>()
        newList.addAll(paketScan.listPaket)

            // Duplicate codes are ignored with no reassignment, so nothing is republished. For
            // example, scanning "A1" into [B2] gives [A1, B2], and scanning "B2" again changes
            // nothing.
            val filtered = paketScan.listPaket.filter { it -> it.metadata.code == code }
            if (filtered.isEmpty()) {
                // New items go to the front at index 0 and get the id "id_" + code.
                newList.add(
                    0, PaketPicked(
                        Paket(id = "id_" + code, code = code), false, "", false
                    )
                )

                paketScan = paketScan.apply { this.listPaket = newList }
            }
    }

    fun savePaketScanState() {
        // An empty list removes the stored record instead of saving an empty scan.
        if (paketScan.listPaket.isEmpty()) {
            LibraryApi.shared.paketService.clearPaket()
        } else {
            LibraryApi.shared.paketService.savePaket(paketScan)
        }
    }

    fun removePaket(selectedPaket: PaketPicked) {
        val newList = mutableListOf<PaketPicked>()
        newList.addAll(paketScan.listPaket)

        // Removes only the first element equal to the argument.
        newList.remove(selectedPaket)

        paketScan = paketScan.apply { this.listPaket = newList }
    }

    fun removeAllPaket() {
        LibraryApi.shared.paketService.clearPaket()
        // Reassigning runs the observable delegate, which publishes the empty list and the scan
        // message.
        paketScan = paketScan.apply { this.listPaket = emptyList() }
    }

    fun updateMessageScan(message : String) {
        messageScan.value = message
    }

    fun updateShipmentId(shipmentId : String) {
        paketScan = paketScan.apply { this.shipmentId = shipmentId }
    }

    /**
     * The list is checked before the container, so an empty list reports its own message even when
     * the container is also missing.
     */
    fun validateScanUpData() : Boolean {
        if (paketScan.listPaket.isEmpty()) {
            setMessage("Ops!", "Tidak ada PaketPicked")
            return false
        }

        if (paketScan.containerId.isEmpty()) {
            setMessage("Ops!", "Data container tidak lengkap")
            return false
        }

        return true
    }

    fun validatePaket() : Boolean {
        if (paketScan.listPaket.isEmpty()) {
            setMessage("Ops!", "Data PaketPicked kosong")
            return false
        }

        return true
    }

    /**
     * The request is built from the current shipment, container and list, so updateShipmentId and
     * updateContainer should be called first.
     */
    fun customerPaketValidation() {
        val podCustomer = PODCustomerData.Builder()
            .setShipment(paketScan.shipmentId)
            .setContainer(paketScan.containerId)
            .collectPaket(paketScan.listPaket)
            .build()

        val failureHandler : (MessageInfo) -> Unit = {
            showLoading(false)
            updateTaskCompletion(false)
            setMessage(it.title, it.message)
        }

        // Null data only hides loading. An empty list counts as success. A non-empty list flags
        // the matching items and reports failure.
        val completion: (data: List<ItemValidationResponse>?) -> Unit = {
            showLoading(false)
            it?.let { validateResponseForPodCustomer(it) }
            it?.let { updateTaskCompletion(it.isEmpty()) }
        }

        showLoading(true)
        // activity must be non-null here, or the !! throws before any request is made.
        addNetworkTask(LibraryApi.shared.podCheckPaket(activity!!, podCustomer, failureHandler, completion))
    }

    fun submitScanUp() {
        val paketSubmitting = PaketSubmitting(paketScan)

        val failureHandler : (MessageInfo) -> Unit = {
            showLoading(false)
            updateTaskCompletion(false)
            setMessage(it.title, it.message)
        }

        // Same outcome rules as the customer check, except that flagged items go to the separate
        // error list.
        val completion: (data: List<ItemValidationResponse>?) -> Unit = {
            showLoading(false)
            it?.let { validateResponse(it) }
            it?.let { updateTaskCompletion(it.isEmpty()) }
        }

        showLoading(true)
        LibraryApi.shared.scanUpPaketScan(activity!!, paketSubmitting, failureHandler, completion)
    }

    fun submitTest() {

    }

    /**
     * Flags the matching items in place, then reassigns the scan so the warnings are republished
     * and persisted. Codes with no matching item are skipped.
     */
    private fun validateResponseForPodCustomer(listResult : List<ItemValidationResponse>) {
        if (listResult.isNotEmpty()) {
            val scan = paketScan

            listResult.forEach { response ->
                val filtered = scan.listPaket.filter { it -> it.metadata.code == response.code }
                filtered.forEach {
                    it.hasWarning = true
                    it.warningMessage = response.status
                }
            }

            paketScan = scan
        }
    }

    private fun validateResponse(listResult : List<ItemValidationResponse>) {
        if (listResult.isNotEmpty()) {
            // This copy is shallow, so the flags below land on the same item objects that
            // paketScan holds, but paketScan itself is not reassigned.
            val newItems = mutableListOf<PaketPicked>()
            newItems.addAll(paketScan.listPaket)

            listResult.forEach { response ->
                val filtered = newItems.filter { it -> it.metadata.code == response.code }
                filtered.forEach {
                    it.hasWarning = true
                    it.warningMessage = response.status
                }
            }

            // If the response names only B out of A, B and C, then only B is published to the
            // error list.
            val listError = newItems.filter { it -> it.hasWarning }

            if (listError.isNotEmpty()) {

                val errors = mutableListOf<PaketPicked>()
                listError.forEach { it -> errors.add(it) }
                _listPaketError.value = errors

            }
        }
    }

    private fun dummyErrorPaket() : List<ItemValidationResponse> {
        // Builds ten responses with codes "code_1" to "code_10", each with a matching status text.
        val list = mutableListOf<ItemValidationResponse>()
        val range = 1..10
        for (i in range) {
            list.add(ItemValidationResponse("code_"+i, "Lalalala_"+i))
        }
        return list
    }

    fun userWantsGoBack(goBack : Boolean) {
        _canGoBack.value = goBack
    }

    fun shouldWeShowPopupOption(show : Boolean) {
        _shouldShowPopupOption.value = show
    }

    fun checkScanningProgress() {
        // A null load means nothing is stored, so the user may leave at once. Otherwise the popup
        // asks first when packages have been scanned.
        LibraryApi.shared.paketService.loadPaket()?.let { shouldWeShowPopupOption(it.isNotEmpty()) } ?: run {
            userWantsGoBack(true)
        }

    }
}
