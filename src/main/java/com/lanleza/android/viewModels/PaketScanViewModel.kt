/*
 * Keeps the state of a package scan for a POD customer task: the container, the shipment, the
 * scanned packages and which ones the user selected. Every change reassigns paketScan. Its
 * observer then refreshes the container label, the scan prompt and the picked-package list, and
 * stores the task through LibraryApi. Selected packages are sent to the server to be checked.
 * Codes the server returns become warnings on the matching packages, while an empty reply marks
 * the check as passed so a later customerPaketValidation call can finish without a new request.
 */
package com.lanleza.android.viewModels

import androidx.lifecycle.MutableLiveData
import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.PODCustomerData
import com.lanleza.android.model.Paket
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.model.PaketScan
import com.lanleza.android.model.PaketScanPODCustomer
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.shout
import kotlin.properties.Delegates

class PaketScanViewModel(initialData: PaketScan = PaketScan()): BaseViewModel() {
    /**
     * Set true only when a server check returns no problem codes; resetStates, a failed request or
     * a reply with problem codes set it back to false.
     */
    private var hasFetchPackageValidationProcess: Boolean = false

    // observer
    var paketScan: PaketScanPODCustomer by Delegates.observable(PaketScanPODCustomer()) { _, _, scan ->
        shout("pod task data", LibraryApi.shared.convertToJson(scan))
        // Delegates.observable runs this block on every assignment, even when the same instance is
        // assigned again, which is why the mutators below change fields with apply and then assign
        // the object back to itself.
        containerCode.value = "Kontainer: ${scan.containerCode}"
        if (scan.listPaket.isEmpty()) updateMessageScan("Silakan mulai memindai paket") else updateMessageScan("")
        // toMutableList copies the list but not its elements, so listPickPaket and
        // paketScan.listPaket hold the same PaketPicked objects and a flag changed through one
        // shows in the other.
        listPickPaket.value = scan.listPaket.toMutableList()
        // Because the save happens here, every reassignment of paketScan is stored.
        savePaketScanState()
        shout("Paket Scan POD Customer", LibraryApi.shared.convertToJson(paketScan))
    }; private set

    var messageScan = MutableLiveData("")

    var containerCode = MutableLiveData("")

    var listPaket = Box(
        arrayListOf<Paket>()
    )

    var listPickPaket = MutableLiveData<List<PaketPicked>>(
        arrayListOf<PaketPicked>()
    )

    /**
     * Filled only by validateResponse, and left unchanged when no package is flagged.
     */
    var listPaketError = MutableLiveData<List<PaketPicked>>(
        arrayListOf<PaketPicked>()
    )

    /**
     * Also forgets a passed server check, so the next customerPaketValidation sends a fresh
     * request.
     */
    override fun resetStates() {
        super.resetStates()
        updatePackageValidationRequestCompletion(false)
    }

    private fun getUserSelectedPackages(): List<PaketPicked> {
        // filter paket yg user pilih
        return paketScan.listPaket.filter { it.isSelected }
    }

    fun updateListPaket(listPaket: List<PaketPicked>) {
        paketScan = paketScan.apply { this.listPaket = listPaket }
    }

    fun updateContainer(container: ScanContainerVM.Container) {
        paketScan = paketScan.apply {
            this.containerId = container.id
            this.containerCode = container.code
        }
    }

    /**
     * A null stored task becomes an empty list, which through the observer shows the
     * start-scanning prompt and clears the stored task.
     */
    fun loadInitialPaketList() {
        paketScan = paketScan.apply {
            this.listPaket = LibraryApi.shared.loadPODTask() ?: emptyList()
        }
    }

    fun removeAllPaket() {}

    fun removePaket(selectedPaket: Paket) {}

    /**
     * Toggles every picked package with this code, so packages that share a code flip together;
     * reassigning the list fires the observer, which republishes and saves it.
     */
    fun checkMarkPaket(code: String) {
        val list = listPickPaket.value!!
        list.filter { it.metadata.code == code }.forEach {
            it.isSelected = !it.isSelected
        }
        paketScan = paketScan.apply { this.listPaket = list }
    }

    /**
     * An empty list clears the stored task rather than saving it, so removing the last package
     * also discards what was stored.
     */
    fun savePaketScanState() {
        if(paketScan.listPaket.isEmpty()) {
            LibraryApi.shared.resetPODTask()
        } else {
            LibraryApi.shared.savePODTask(paketScan)
        }
    }

    // update status isSelected paket
    fun updateCheckedPaketFor(item: PaketPicked, checked: Boolean) {
        // Unlike checkMarkPaket this never reassigns paketScan, so nothing is saved or re-emitted;
        // the selection still reaches paketScan.listPaket because both lists share the same
        // objects.
        listPickPaket.value!!.filter { it.metadata.code == item.metadata.code }.forEach {
            it.isSelected = checked
        }
    }

    fun submitScanUp() {}

    fun updateMessageScan(message: String) {
        messageScan.value = message
    }

    fun updateShipmentId(shipmentId: String) {
        paketScan = paketScan.apply { this.shipmentId = shipmentId }
    }

    fun submitTest() {
        val listPaket = arrayListOf<ItemValidationResponse>().apply {
            for(i in 1..10) {

            }
        }
        validateResponse(dummyErrorPaket())
    }

    /**
     * The empty-list check comes first, so a scan with neither packages nor a container reports
     * only the missing packages.
     */
    fun validateScanUpData(): Boolean {
        return when {
            paketScan.listPaket.isEmpty() -> {
                setMessage("Ops!", "Tidak ada paket")
                false
            }
            paketScan.containerId.isEmpty() -> {
                setMessage("Ops!", "Data container tidak lengkap")
                false
            }
            else -> true
        }
    }

    fun validatePaketSelection(): Boolean {
        val isSelectedPaketExist = paketScan.listPaket.any { it.isSelected }
        if(isSelectedPaketExist) return true else setMessage("Ops!", "Silakan memilih paket terlebih dahulu")
        return false
    }

    // validate user selected package
    private fun fetchPackageValidationProcess() {
        // Only packages with isSelected true are sent, along with the current shipment and
        // container ids.
        val data = PODCustomerData.Builder()
            .setShipment(paketScan.shipmentId)
            .setContainer(paketScan.containerId)
            .collectPaket(getUserSelectedPackages())
            .build()

        // show progress
        showLoading(true)

        // activity!! throws if no activity is attached. A null success list only hides the loading
        // indicator and reports no completion.
        addNetworkTask(
            LibraryApi.shared.podCheckPaket(
            ctx = activity!!,
            params = data,
            failureHandler = {
                // update package check request as failed
                updatePackageValidationRequestCompletion(false)
                showLoading(false)
                updateTaskCompletion(false)
                setMessage(it.title, it.message)

            },
            completion = { listValidationResponse ->
                showLoading(false)
                listValidationResponse?.let {
                    // update package check status as success if response list is empty
                    updatePackageValidationRequestCompletion(it.isEmpty())

                    // validate response server
                    validateResponseForPodCustomer(it)

                    // update task completion
                    updateTaskCompletion(it.isEmpty())
                }
            }
        ))
    }

    // update status request paket scan
    private fun updatePackageValidationRequestCompletion(status: Boolean) {
        hasFetchPackageValidationProcess = status
    }

    /**
     * A cached pass reports success at once; otherwise the result arrives later through the
     * network callbacks.
     */
    fun customerPaketValidation() {
        // jika before request process data checked before, langsung submit task success
        if(hasFetchPackageValidationProcess) {
            updateTaskCompletion(true)
        } else {
            fetchPackageValidationProcess() // request package validation process
        }
    }

    // validate response from server
    private fun validateResponseForPodCustomer(listResult: List<ItemValidationResponse>) {
        // Example: a response with code "A" and status "S" sets hasWarning and warningMessage "S"
        // on every package whose code is "A"; response codes with no matching package change
        // nothing.
        if(listResult.isNotEmpty()) {
            // This is the same object as paketScan, so the loop edits it in place; the assignment
            // afterwards only fires the observer to republish and save the flagged list.
            val updatePaketScan = paketScan
            listResult.forEach { responseErr ->
                updatePaketScan.listPaket
                    .filter { it.metadata.code == responseErr.code }
                    .forEach {
                        // update data paket
                        it.hasWarning = true
                        it.warningMessage = responseErr.status
                    }
            }
            paketScan = updatePaketScan
        }
    }

    // validate response server
    private fun validateResponse(listResult: List<ItemValidationResponse>) {
        // Marks packages the same way as validateResponseForPodCustomer but never reassigns
        // paketScan, so nothing is saved or republished.
        if(listResult.isNotEmpty()) {
            val updatePaketScan = paketScan
            listResult.forEach { responseErr ->
                updatePaketScan.listPaket
                    .filter { it.metadata.code == responseErr.code }
                    .forEach {
                        // update data paket
                        it.hasWarning = true
                        it.warningMessage = responseErr.status
                    }
            }

            // get paket have warning message
            val listError = updatePaketScan.listPaket.filter { it.hasWarning }
            // The filter also catches warnings left by earlier responses, since hasWarning is
            // never cleared here.
            if(listError.isNotEmpty()) listPaketError.value = ArrayList(listError)
        }
    }

    /**
     * Builds ten responses with codes code_1 to code_10, which submitTest passes to
     * validateResponse.
     */
    private fun dummyErrorPaket(): List<ItemValidationResponse> {
        return arrayListOf<ItemValidationResponse>().apply {
            for(i in 1..10) {
                add(
                    ItemValidationResponse(
                        code = "code_$i",
                        status = "Lalalala_$i"
                    )
                )
            }
        }
    }

    // update list paket
    fun updateListPaketPick(list: List<PaketPicked>) {
        // The assignment is what triggers republishing and saving.
        paketScan = paketScan.apply { this.listPaket = list }
    }

}
