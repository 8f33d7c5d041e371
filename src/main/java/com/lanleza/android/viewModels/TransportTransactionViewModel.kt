/*
 * Holds one transport task's state, shows it to the screen through LiveData, and sends it to the
 * server. Two observable properties drive the screen: reassigning potTask pushes the ufn, truck
 * and containers into LiveData and decides whether saving is allowed, while reassigning popData
 * pushes the signing photos, signee names and phones and copies the input into the transport form.
 * The form is built only in attachContext, so updates made before that reach the task and LiveData
 * but not the form. A server reply either warns about packages left behind, or is parsed as a
 * success that removes the draft and deletes the photo files.
 */
package com.lanleza.android.viewModels

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.Entity
import com.lanleza.android.model.PotType
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model.CheckShipmentPackageResponseModel
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model.CreateShipmentTransportResponse
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model.CreateTransportForm
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.repositories.PotTaskRepository
import com.lanleza.android.repositories.PotTaskRepositorySharedPreference
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.FileHelper
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceException
import com.lanleza.android.utils.extension.stringGet
import kotlin.properties.Delegates
import okhttp3.ResponseBody
import org.json.JSONObject

class TransportTransactionViewModel(
    initialPopData: PopInput = PopInput()
) : BaseViewModel() {

    /**
     * Null until attachContext, and every write uses ?. so values set before the form exists are
     * not copied into it later.
     */
    private var transportForm: CreateTransportForm? = null

    /**
     * savePotToDraft stores the task here, and a parsed success response removes it again.
     */
    val draftRepo: PotTaskRepository = PotTaskRepositorySharedPreference()

    val ufnLabel = MutableLiveData<String>().apply { value = "" }
    val truckLabel = MutableLiveData<String>().apply { value = "" }
    val containers = MutableLiveData<List<ContainerItemScan>>().apply { value = emptyList() }

    val signingPathFirst = MutableLiveData<String>().apply { value = "" }
    val signingPathSecond = MutableLiveData<String>().apply { value = "" }

    val signeeFirstName = MutableLiveData<String>().apply { value = "" }
    val signeeSecondName = MutableLiveData<String>().apply { value = "" }

    val signeeFirstPhone = MutableLiveData<String>().apply { value = "" }
    val signeeSecondPhone = MutableLiveData<String>().apply { value = "" }

    val successTask = MutableLiveData<Boolean>().apply { value = false }
    val isGoingBack = MutableLiveData<Boolean>().apply { value = false }

    val saveButtonValidation = MutableLiveData<Boolean>().apply { value = false }
    val truckData = MutableLiveData<ScanTruckResponse.ScanTruckData>().apply { value = ScanTruckResponse.ScanTruckData() }

    /**
     * The callback fires only on assignment, so the update methods change fields in place and then
     * write potTask = potTask to refresh the LiveData. Saving is enabled only when both the ufn
     * code and the truck code are non-empty, and a null ufn code throws at the !! below.
     */
    private var potTask: Entity.PotTask by Delegates.observable(Entity.PotTask()) { _, _, it ->
        ufnLabel.value = it.ufn.code
        truckData.value = it.truck
        truckLabel.value = it.truck.code
        containers.value = it.containers

        val ufnCode = it.ufn.code!!
        saveButtonValidation.value = ufnCode.isNotEmpty() && it.truck.code.isNotEmpty()
        shout("save button enabled", saveButtonValidation.value!!)

        shout("did set PotTask", LibraryApi.shared.convertToJson(it))
    }

    // Task status 343 marks a POP task, anything else is POD
    private val currentTaskName: String
        get() {
            return if (PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE) "POP"
            else "POD"
        }
    val ufnId: String?
        get() = potTask.ufn.id

    /**
     * Each update method mutates the same instance inside apply, which returns it, and the
     * assignment fires this callback. It starts from the constructor's initialPopData.
     */
    private var popData: PopInput by Delegates.observable(initialPopData) { _, _, it ->
        transportForm?.popInput = it
        signingPathFirst.value = it.signingPhotoPath1
        signingPathSecond.value = it.signingPhotoPath2
        signeeFirstName.value = it.signeeName1
        signeeSecondName.value = it.signeeName2
        signeeFirstPhone.value = it.signeePhone1
        signeeSecondPhone.value = it.signeePhone2
        Sout.log("updated popData", popData)
    }


    /**
     * Fills the first signee from the given user, firing the popData callback once for the name
     * and once for the phone.
     */
    fun updateActiveUserData(user: UserParsel) {

        updateFirstSigneeName(user.name)
        updateFirstSigneePhone(user.phone)
    }

    /**
     * The second signee comes from the first driver. If Drivers is null, the second signee is left
     * as it was. If it is an empty list, the name and phone are both set to empty strings.
     */
    fun updateTruckData(truck: ScanTruckResponse.ScanTruckData) {
        transportForm?.truckData = truck

        val mDrivers = truck.Drivers
        var driverName: String = ""
        var driverPhone: String = ""
        if (mDrivers != null) {
            if (mDrivers.isNotEmpty()) {
                val firstDriver = mDrivers[0]
                driverName = firstDriver.fullname
                driverPhone = firstDriver.phone
            }
            updateSecondSigneeName(driverName)
            updateSecondSigneePhone(driverPhone)
        }

        potTask.truck = truck
        potTask = potTask
    }

    /**
     * The form receives the list only after the observer has run on the reassigned task.
     */
    fun updateContainers(containers: List<ContainerItemScan>) {
        potTask.containers = containers
        potTask = potTask
        transportForm?.containers = potTask.containers
    }

    fun updateUfnData(ufn: ShipmentTransportModel) {
        transportForm?.ufnData = ufn

        potTask.ufn = ufn
        potTask = potTask
    }

    fun updateFirstSigningPhotoPath(path: String) {
        popData = popData.apply {
            signingPhotoPath1 = path
        }
    }

    fun updateSecondSigningPhotoPath(path: String) {
        popData = popData.apply { signingPhotoPath2 = path }
    }

    fun updateFirstSigneeName(name: String) {
        popData = popData.apply { signeeName1 = name }
    }

    fun updateSecondSigneeName(name: String) {
        popData = popData.apply { signeeName2 = name }
    }

    fun updateFirstSigneePhone(number: String) {
        popData = popData.apply { signeePhone1 = number }
    }

    fun updateSecondSigneePhone(number: String) {
        popData = popData.apply { signeePhone2 = number }
    }

    fun updatePhotoPath(path: String) {
        popData = popData.apply { photoPath = path }
    }

    /**
     * An empty string or a failed parse leaves the task untouched. The id is copied without firing
     * the observer, then the ufn, truck and containers are applied in turn, so
     * saveButtonValidation is recomputed three times and the truck step also overwrites the second
     * signee from its drivers.
     */
    fun setupPotTaskData(potTaskJson: String) {
        if (potTaskJson.isEmpty()) return
        val pTask = LibraryApi.shared.convertToObject<Entity.PotTask>(
            potTaskJson, Entity.PotTask::class.java
        )
        pTask?.let {
            shout("loaded POT Task", it)
            potTask.id = it.id
            updateUfnData(it.ufn)
            updateTruckData(it.truck)
            updateContainers(it.containers)
        }
    }

    /**
     * A null form or null form data shows the incomplete-data message without a request. Otherwise
     * the loading flag goes up and both handlers lower it again.
     */
    fun createShipmentTransport() {
        transportForm?.getLogFromData()
        val formData = transportForm?.getFormData()
        if (formData == null) {
            _messageTask.value = MessageTask("Ups", activity!!.stringGet(R.string.message_incomplete_data))
            return
        }
        _isLoading.value = true
        addNetworkTask(
            LibraryApi.shared.createShipmentTransport(
                activity!!,
                formData,
                handleFailureRequest,
                handleCompletionRequest
            )
        )
    }

    /**
     * Same flow as createShipmentTransport against the update endpoint, sharing the same handlers.
     */
    fun updateShipmentTransport() {
        transportForm?.getLogFromData()
        val formData = transportForm?.getFormData()
        if (formData == null) {
            _messageTask.value = MessageTask("Ups", activity!!.stringGet(R.string.message_incomplete_data))
            return
        }
        _isLoading.value = true
        addNetworkTask(
            LibraryApi.shared.updateShipmentTransport(
                activity!!,
                formData,
                handleFailureRequest,
                handleCompletionRequest
            )
        )
    }

    /**
     * An id of "0" is treated as not yet stored, so it gets a fresh unique id before storing, and
     * later saves reuse that id. Setting isGoingBack after storing signals the screen to leave.
     */
    fun savePotToDraft() {
        if (potTask.id == "0")
            potTask.id = LibraryApi.shared.getUniqueId()
        potTask.type = if (PotTransportActivity.isLoadingTask()) PotType.LOADING.type
        else PotType.UNLOADING.type
        draftRepo.storeDraft(potTask)
        isGoingBack.value = true
    }

    /**
     * Only the photo files are deleted; the task, form and LiveData keep their values.
     */
    fun clearThisTaskDatas() {
        clearPhotoFiles()
    }

    /**
     * Each call builds a new form, dropping any values the previous form held.
     */
    fun attachContext(activity: Activity) {
        this.activity = activity
        transportForm = CreateTransportForm(activity)
    }

    fun updateCheckPalletFirst(state: Int) {
        transportForm?.updateCheckPalletFirst(state)
    }

    /**
     * signingName must be non-null. It is lowercased, so "Parcel" also selects the first slot, and
     * every other name goes to the second. A null path leaves both the file and the stored path
     * unchanged.
     */
    fun handleSigningResult(event: SigningEvent) {
        val signee = event.signingName!!.lowercase()
        if (signee == "parcel") {
            // The previous image is deleted only when a new path arrives in its place.
            if (popData.signingPhotoPath1.isNotEmpty() && event.signingPathValue != null) FileCreator.delImage(popData.signingPhotoPath1)
            event.signingPathValue?.let {
                Sout.log("signing image 1", it)
                updateFirstSigningPhotoPath(it)
            }
        } else {
            if (popData.signingPhotoPath2.isNotEmpty() && event.signingPathValue != null) FileCreator.delImage(popData.signingPhotoPath2)
            event.signingPathValue?.let {
                Sout.log("signing image 2", it)
                updateSecondSigningPhotoPath(it)
            }
        }
    }

    /**
     * Passes all three stored paths, including any that are still empty.
     */
    private fun clearPhotoFiles() {
        FileHelper.delImage(popData.photoPath)
        FileHelper.delImage(popData.signingPhotoPath1)
        FileHelper.delImage(popData.signingPhotoPath2)
    }

    // Response code 177 means some shipment packages are left behind
    private fun checkStatusCode(response: String): Boolean {
        // Stays 0 when the text is not JSON or has no integer "code", so such replies fall through
        // to the success parsing.
        var code = 0
        try {
            val jObj = JSONObject(response)
            code = jObj.getInt("code")
            shout("code response", code)
        } catch (e: Exception) {
            e.traceException()
        }

        return code == 177
    }

    private fun handlePOTSubmissionResult(body: ResponseBody?) {
        // A null body and an empty body both end up as the same "Empty response data" message. The
        // body is read once here and the text is reused below.
        val message = body?.string() ?: ""
        if (message.isEmpty()) {
            setMessage(message = "Empty response data")
            return
        }

        if (checkStatusCode(message)) {
            showShipmentPackageWarning(message)
        } else {
            // The run block is reached only when parsing returns null, because apply returns its
            // non-null receiver.
            LibraryApi.shared.convertToObject<CreateShipmentTransportResponse>(
                message, CreateShipmentTransportResponse::class.java
            )?.apply {
                val successInfo = "Proses $currentTaskName $code " + activity!!.stringGet(R.string.str_success)
                draftRepo.removeDraft(potTask)
                clearPhotoFiles()
                _messageToast.value = MessageToast(successInfo)
                successTask.value = true
            } ?: run {
                setMessage(message = "Failed to parse data")
                successTask.value = false
            }
        }
    }

    /**
     * Holds the left-behind package text for the screen and starts empty.
     */
    private val _messagePaketTertinggal: MutableLiveData<String> = MutableLiveData("")
    val messagePaketTertinggal: LiveData<String>
        get() = _messagePaketTertinggal

    fun updateMessagePaketTertinggal(message: String) {
        _messagePaketTertinggal.value = message
    }

    private fun showShipmentPackageWarning(response: String) {
        shout("response 177", response)
        // If this parse fails, the generic message is shown and the left-behind text keeps its
        // previous value.
        LibraryApi.shared.convertToObject<CheckShipmentPackageResponseModel.Root>(
            response, CheckShipmentPackageResponseModel.Root::class.java
        )?.apply {
            updateMessagePaketTertinggal(setupInfoMessagePaketTertinggal(this))
        } ?: run {
            setMessage(message = "Failed to parse data")
        }
    }

    /**
     * data must be non-null. Example: message "Left", one entry with shipmentCode "A1" and count 3
     * gives "Left:\n∙Kode shipment A1, berjumlah 3 paket\n", one line per shipment.
     */
    private fun setupInfoMessagePaketTertinggal(responseObj: CheckShipmentPackageResponseModel.Root): String {
        val messageBuild = StringBuilder().apply {
            append(responseObj.message + ":\n")
            responseObj.data!!.forEach {
                append("∙" + "Kode shipment ${it.shipmentCode}, berjumlah ${it.count} paket\n")
            }
        }

       return messageBuild.toString()
    }

    /**
     * Lowers the loading flag before the reply is handled, so the flag is cleared on every path
     * through handlePOTSubmissionResult.
     */
    private val handleCompletionRequest = { it: ResponseBody? ->
        _isLoading.value = false
        handlePOTSubmissionResult(it)
    }

    /**
     * Shows the failure title and message and does not touch successTask.
     */
    private val handleFailureRequest = { it: MessageInfo ->
        _isLoading.value = false
        _messageTask.value = MessageTask(it.title, it.message)
    }

    /**
     * The completion always receives true once clearPaket returns.
     */
    private fun clearScanProgressCurrentUfn(completion: (Boolean) -> Unit) {
        LibraryApi.shared.containerService.clearPaket()
        completion(true)
    }

}
