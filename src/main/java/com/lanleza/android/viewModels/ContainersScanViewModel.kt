/*
 * Keeps the state of a container-scanning screen: a list of scanned containers held in an
 * observable model, mirrored into LiveData for the UI and stored through LibraryApi's container
 * service. Every list change reassigns containerScan, and that assignment fires the observer,
 * which updates the prompt message, publishes a fresh list copy and saves or clears the stored
 * list. Scan and validation requests go through the same service, and their callbacks set loading
 * flags, messages and per-item warnings. activity must be set before scanContainerRequest or
 * validateContainers, and subs collects the request disposables so clearRequestTasks can dispose
 * them.
 */
package com.lanleza.android.viewModels

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.ContainerScan
import com.lanleza.android.model.ContainersValidationFormData
import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.shout
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

class ContainersScanViewModel : ViewModel() {

    var activity: Activity? = null

    /**
     * The observer does not run for this starting value, so messageScan stays empty until the
     * first assignment or until loadInitialContainerList shows the prompt.
     */
    private val initialModelData: ContainerScan = ContainerScan().apply { containers = emptyList() }
    /**
     * Delegates.observable fires after every assignment, even when the same instance is
     * reassigned, which is why callers mutate the model and then assign it back; copying into a
     * new ArrayList hands the LiveData a distinct list instance.
     */
    private var containerScan: ContainerScan by Delegates.observable(initialModelData) { _, oldValue, newValue ->

        if (newValue.containers.isEmpty()) {
            updateMessageScan("Silakan mulai memindai kontainer")
        } else {
            updateMessageScan("")
        }

        val containerScanned = ArrayList<ContainerItemScan>()
        containerScanned.addAll(newValue.containers)
        containers.value = containerScanned
        savePaketScanState()

        // Reads containerScan after the assignment, so the logged JSON is the new value.
        shout("containerScan", LibraryApi.shared.convertToJson(containerScan))
    }

    var ufnId: String = ""
    val subs: CompositeDisposable = CompositeDisposable()

    val toolbarTitle = MutableLiveData("")
    val toolbarSubtitle = MutableLiveData("")
    val codeResult = MutableLiveData<ContainerItemScan>(ContainerItemScan())
    val ufnCode = MutableLiveData("")
    val successTask = MutableLiveData(false)
    val isLoading = MutableLiveData(false)
    val messageScan = MutableLiveData("")
    val messageTask = MutableLiveData<MessageTask>(MessageTask())
    val containerLeftBehind = MutableLiveData<ContainerLeftBehind>(ContainerLeftBehind())

    /**
     * Holds the formatted bullet message together with the raw list passed to leftBehindHandler.
     */
    data class ContainerLeftBehind(var message: String = "", var containers: List<ItemValidationResponse> = emptyList())

    /**
     * For example, a ufnCode of "123" gives "UFN: 123".
     */
    fun getUfnCodeToDisplay(): String = "UFN: ${ufnCode.value}"

    val containerCode = MutableLiveData("")
    val containers = MutableLiveData<List<ContainerItemScan>>(ArrayList())
    val containersError = MutableLiveData<List<ContainerItemScan>>(ArrayList())

    var responseCode: Int = -1

    /**
     * The non-null assertion relies on containers starting with an ArrayList and the observer only
     * ever setting non-null lists.
     */
    fun isEmptyContainer(): Boolean = containers.value!!.isEmpty()

    fun updateListPaket(containers: List<ContainerItemScan>) {
        val model = containerScan
        model.containers = containers
        containerScan = model
    }

    fun loadInitialContainerList() {

        val containerPaketTemp = LibraryApi.shared.containerService.loadPaket()
        // A null or empty stored list leaves the model untouched, so only the prompt is shown and
        // nothing is saved again.
        if (!containerPaketTemp.isNullOrEmpty()) {
            val model = containerScan
            model.containers = containerPaketTemp
            containerScan = model
        } else {
            // display message info on empty paket
            updateMessageScan("Silakan mulai memindai kontainer")
        }
    }

    /**
     * Adds a new item at the top of the list unless its code is already scanned.
     */
    @Suppress("unused")
    fun addNewContainer(id: String, code: String) {

        shout("addNewContainer", "id=$id, code=$code")

        val containerScannedList = ArrayList<ContainerItemScan>()
        containerScannedList.addAll(containerScan.containers)

        // Duplicates are matched by _code only, so with [A(code "X")] a call with ("2", "X")
        // leaves the list unchanged.
        val found = containerScan.containers.filter { item -> item._code == code }
        if (found.isEmpty()) {
            // Index 0 puts the newest scan first.
            containerScannedList.add(0, ContainerItemScan(id, code, hasWarning = false, warningMessage = ""))
            val model = containerScan
            model.containers = containerScannedList
            containerScan = model
        }
    }

    fun savePaketScanState() {
        if (containerScan.containers.isEmpty())
            LibraryApi.shared.containerService.clearPaket()
        else
            LibraryApi.shared.containerService.savePaket(containerScan)
    }

    fun removeContainer(selectedPaket: ContainerItemScan) {
        val containerScanned = ArrayList<ContainerItemScan>()
        containerScanned.addAll(containerScan.containers)
        // Removes only the first element equal to selectedPaket, as decided by ContainerItemScan's
        // equals.
        containerScanned.remove(selectedPaket)
        val model = containerScan
        model.containers = containerScanned
        containerScan = model
    }

    fun removeAllPaket() {
        // remove state
        LibraryApi.shared.containerService.clearPaket()

        // reset data scan model and trigger state view
        val model = containerScan
        model.containers = emptyList()
        containerScan = model
    }

    fun updateMessageScan(message: String) {
        messageScan.value = message
    }

    fun validateContainerScanProgress(): Boolean {
        // An empty list posts an info message and blocks progress with false.
        if (containerScan.containers.isEmpty()) {
            messageTask.value = MessageTask("Info", "Data kontainer kosong")
            return false
        }
        return true
    }

    fun clearRequestTasks() {
        // remove all paket
        LibraryApi.shared.containerService.clearPaket()

        // remove all requests
        subs.clear()
    }

    fun scanContainerRequest(code: String) {

        val failureHandler: (message: MessageInfo) -> Unit = {
            isLoading.value = false
            messageTask.value = MessageTask(it.title, it.message)
        }

        val completionHandler: (response: ScanContainerVM.ScanContainerResponse?) -> Unit = {
            isLoading.value = false
            if (it != null) {
                // The server id is paired with the scanned input code and published to codeResult
                // only; adding it to the list is left to callers. A null response only ends
                // loading.
                codeResult.value = ContainerItemScan(it.id, code)
            }
        }

        isLoading.value = true
        val mDisposable = LibraryApi.shared.containerService
                .scanContainer(activity!!, code, failureHandler, completionHandler)
        subs.add(mDisposable)
    }

    fun validateContainers() {

        // Takes the model as it is when the call is made.
        val data = ContainersValidationFormData(ufnId, containerScan)

        val errorHandler: (response: MessageInfo) -> Unit = {
            isLoading.value = false
            successTask.value = false
            messageTask.value = MessageTask(it.title, it.message)
        }

        val leftBehindHandler: (title: String, containers: List<ItemValidationResponse>?) -> Unit = { title: String, containers: List<ItemValidationResponse>? ->
            isLoading.value = false

            val containersMessage = StringBuilder()
            if (containers!!.isNotEmpty()) {
                for (s in containers)
                    // Puts each code on its own bullet line, so title "T" with codes A and B gives
                    // "T: \n• A\n• B".
                    containersMessage.append("\n• ${s.code}")
            }

            val message = "$title: $containersMessage"
            containerLeftBehind.value = ContainerLeftBehind(message, containers)
        }

        val completionHandler: (response: List<ItemValidationResponse>?) -> Unit = {
            isLoading.value = false
            if (it != null) {
                validateContainerResponse(it)
                // Success holds only when the server returns an empty list; any entries mark
                // warnings and set success to false.
                this.successTask.value = it.isEmpty()
            }
        }

        isLoading.value = true
        val mDisposable = LibraryApi.shared.containerService
                .requestContainersValidation(activity!!, data, errorHandler, leftBehindHandler, completionHandler)
        subs.add(mDisposable)
    }

    private fun validateContainerResponse(listResult: List<ItemValidationResponse>) {

        if (listResult.isEmpty()) return

        // Every container whose code matches a response entry gets a warning with that entry's
        // status. For example, a response ("X", "missing") flags all items with code "X", and the
        // reassignment then republishes and stores the list.
        containerScan.also { model ->
            for (s in listResult) {
                for (p in model.containers.filter { p -> p._code == s.code }) {
                    p.hasWarning = true
                    p.warningMessage = s.status
                }
            }
        }.also {
            containerScan = it
        }
    }

    /**
     * Resets flags and messages only; the container list, codeResult and containerLeftBehind keep
     * their values.
     */
    fun resetDataBindingState() {
        successTask.value = false
        isLoading.value = false
        messageTask.value = MessageTask()
        messageScan.value = ""
    }

    @Suppress("unused")
    private fun dummyErrorPaket(): List<ItemValidationResponse> {
        val result = ArrayList<ItemValidationResponse>()
        for (i in 1..10) {
            result.add(ItemValidationResponse("code_$i", "Lalalala_$i"))
        }
        return result
    }
}
