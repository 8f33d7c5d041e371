/*
 * Keeps a proof-of-delivery form's state in a PODCustomer model: the signer name, the signature
 * image path, the selected packages and the shipment id. It sends that state as a multipart
 * request. Every change goes through reassigning model, and its observer copies the list, name and
 * path into Box fields. validateInput checks that the form is complete. submitPodCustomer builds
 * the request with getPodDataSubmission and hands it to LibraryApi with two handlers that update
 * progressState, success and the messages. Each request's disposable is kept in subs, and subs is
 * cleared before every new submission.
 */
package com.lanleza.android.viewModels

import android.app.Activity

import com.google.gson.Gson
import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.CommonBody
import com.lanleza.android.model.PODCustomer
import com.lanleza.android.model.PODPackageVM
import com.lanleza.android.model.Paket
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.createMultipartImageFile
import com.lanleza.android.utils.extension.createRequestBody
import com.lanleza.android.utils.extension.stringGet

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlin.properties.Delegates

class PODCustomerViewModel(
    val activity: Activity
) {

    /**
     * Holds disposables of pending requests; clear() disposes them but leaves the container usable
     * for the next submission.
     */
    private var subs = CompositeDisposable()

    var success = Box(false)
    var messageTask = Box(MessageTask())
    var messageToast = Box("")

    var progressState = Box(false)

    var signName = Box("")
    var signFilePath = Box("")

    var listPaket = Box(emptyList<Paket>())

    /**
     * The observer runs on every assignment, even of the same instance, so the update methods
     * below mutate model in place and then reassign it to push the new values into the Box fields.
     */
    var model: PODCustomer by Delegates.observable(PODCustomer()){ _, _, newValue ->
        shout("model data pod customer",LibraryApi.shared.convertToJson(model))
        listPaket.value = newValue.list
        signName.value = newValue.signName
        signFilePath.value = newValue.signingFilePath
    }
        private set

    private fun getPodDataSubmission() :  PODPackageVM.PodCustomer {
        // Only package codes are sent; e.g. codes A1 and B2 become the JSON array ["A1","B2"] in a
        // single request body.
        val packages = model.list.map { it.code }
        val podPackages = Gson().toJson(packages)
        shout("POD Packages",podPackages)
        val packagesCodeVM = podPackages.createRequestBody()
        val signName = model.signName.createRequestBody()
        val paidStatusCode = model.paidStatus.toString().createRequestBody()
        val shipmentId = model.shipmentId.createRequestBody()
        // The signature part is read from the file at signingFilePath, which validateInput
        // requires to be non-empty.
        val signature = "POD[signature]".createMultipartImageFile(File(model.signingFilePath))
        return PODPackageVM.PodCustomer(
            name = signName,
            packages = packagesCodeVM,
            paidStatusCode = paidStatusCode,
            shipmentId = shipmentId,
            signature = signature
        )
    }


    fun clearRequestTasks() {
        subs.clear()
    }

    fun updateSigningFilePath(path: String) {
        val modify = model
        // the previous image of this model
        val previous = model.signingFilePath
        // i need to delete previous image
        if (previous.isNotEmpty()) {
            // Runs only when a path was already stored; an empty path means no earlier signature
            // file exists.
            FileCreator.delImage(previous)
        }
        modify.signingFilePath = path
        model = modify
    }

    fun updateSignName(name : String) {
        val modify = model
        modify.signName = name
        model = modify
    }

    private fun getUserSelectedPackages() : List<PaketPicked>? {
        val listPackages = LibraryApi.shared.loadPODTask()
        // Returns null when no task is stored, otherwise only the entries marked selected.
        return listPackages?.filter { it.isSelected }
    }

    fun updateListPaket() {
        val listPackages = getUserSelectedPackages()
        shout("list paket signing pod", LibraryApi.shared.convertToJson(listPackages))
        // A null or empty selection leaves the current package list unchanged instead of clearing
        // it.
        if (listPackages != null && listPackages.isNotEmpty()){
            val modify = model
            val mapPackages = listPackages.map {
                // Copies the fields from each picked entry's metadata into a Paket.
                Paket(
                    id = it.metadata.id,
                    code = it.metadata.code,
                    createdAt = it.metadata.createdAt,
                    note = it.metadata.note,
                    status = it.metadata.status,
                    width = it.metadata.width,
                    height = it.metadata.height,
                    length = it.metadata.length,
                    weight = it.metadata.weight
                )
            }
            modify.list = mapPackages
            model = modify
        }
    }

    fun attachShipmentData(shipmentData : ScanShipmentVM.ScanShipment) {
        val modify = model
        modify.shipmentId = shipmentData.id
        // This value goes into the paidStatusCode part of the submission.
        modify.paidStatus = 1
        model = modify
    }

    /**
     * Failure path given to podHubToCustomer: ends the progress state, shows the returned title
     * and message, and sets success to false.
     */
    private val failurePodCustomerTask : (MessageInfo) -> Unit = {
        progressState.value = false
        messageTask.value = MessageTask(it.title, it.message)
        success.value = false
    }

    /**
     * Success path: ends the progress state, sets the success string as the toast and sets success
     * to true.
     */
    private val completionPodCustomerTask : (CommonBody) -> Unit = {
        progressState.value = false
        messageToast.value = activity.stringGet(R.string.message_success_pod)
        success.value = true
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast is set; e.g. a blank
     * name and an empty list report only the blank-name message.
     */
    fun validateInput() : Boolean {
        if (model.signName.isEmpty()) {
            messageToast.value = activity.stringGet(R.string.message_blank_sign_name)
            return false
        }
        if (model.signingFilePath.isEmpty()) {
            messageToast.value = activity.stringGet(R.string.message_blank_signing)
            return false
        }
        if (model.list.isEmpty()) {
            messageToast.value = activity.stringGet(R.string.message_blank_paket)
            return false
        }

        return true
    }

    fun submitPodCustomer() {
        // Drops any earlier pending request so that two submissions cannot both report back.
        clearRequestTasks()
        // Stays true until one of the two handlers resets it.
        progressState.value = true
        val task = LibraryApi.shared.podHubToCustomer(
            ctx = activity,
            params = getPodDataSubmission(),
            failureHandler = failurePodCustomerTask,
            completion = completionPodCustomerTask
        )
        subs.add(task)
    }


}
