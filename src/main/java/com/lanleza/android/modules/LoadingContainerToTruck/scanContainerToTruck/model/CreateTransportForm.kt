/*
 * Checks the inputs for a transport shipment and builds a CreateTransportFormRequestBody from
 * them. The inputs are the ufn record, the scanned truck, the pop input, the containers and a
 * pallet flag. If a check fails, the builder returns null and leaves a comma-joined reason in
 * errorMessage. Callers fill the public fields first, may set the pallet flag through
 * updateCheckPalletFirst, then call getFormData or generateFormData. Both builders run the same
 * checks. They differ only in where container ids come from: the containers field or the container
 * service.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model

import android.app.Activity
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.stringGet

class CreateTransportForm(val activity: Activity) {

    val TAG = "CreateTransportForm"

    /**
     * These must be set before building; if ufnData, truckData or popInput is null, both builders
     * return null.
     */
    var ufnData: ShipmentTransportModel? = null
    var truckData: ScanTruckResponse.ScanTruckData? = null
    var containers: List<ContainerItemScan> = emptyList()
    var popInput: PopInput? = null
    /**
     * Only rewritten when a check fails; a successful build leaves the earlier message in place.
     */
    var errorMessage = ""
    /**
     * Copied into the form as checkPalletFirst; it stays 1 until updateCheckPalletFirst changes
     * it.
     */
    private var checkPalletFirst = 1

    val tag = this.javaClass.simpleName

    /**
     * Writes each input to the log as JSON and returns a fixed label, not the data itself.
     */
    fun getLogFromData(): String {
        shout(TAG, LibraryApi.shared.convertToJson(ufnData))
        shout(TAG, LibraryApi.shared.convertToJson(truckData))
        shout(TAG, LibraryApi.shared.convertToJson(containers))
        shout(TAG, LibraryApi.shared.convertToJson(popInput))
        return "log form data"
    }

    fun updateCheckPalletFirst(state: Int) {
        checkPalletFirst = state
    }

    fun getFormData(): CreateTransportFormRequestBody? {
        val data: CreateTransportFormData
        val strBuff = mutableListOf<String>()

        // Containers with a null _id still count here, so they pass the empty check.
        val containerIds: List<String?> = containers.map { it._id }

        val courier = LibraryApi.shared.fetchUserData()
        // Mode is POP while PotTransportActivity reports a loading task, otherwise POD.
        val tracking = if (PotTransportActivity.isLoadingTask()) {
            "POP"
        } else {
            "POD"
        }

        // Checks add messages instead of returning early, so one call gathers every problem. With
        // popInput null, this check, the photo check and the first signee check each add a
        // message.
        if (popInput == null || truckData == null || ufnData == null) {
            strBuff.add(activity.stringGet(R.string.message_incomplete_data))
        }

        if (popInput?.photoPath.isNullOrEmpty()) {
            strBuff.add("Foto belum lengkap")
        } else {

            // This branch only runs when photoPath is non-empty, which means popInput is non-null,
            // so these !! cannot throw.
            if (popInput!!.signingPhotoPath1.isEmpty() || popInput!!.signingPhotoPath2.isEmpty()) {
                strBuff.add("Foto belum lengkap")
            }
        }

        if (popInput?.signeeName1.isNullOrEmpty() || popInput?.signeePhone1.isNullOrEmpty()) {
            strBuff.add(activity.stringGet(R.string.message_incomplete_data))
        }

        // The second signee check only runs for a non-null popInput, so a null popInput adds no
        // message here.
        popInput?.apply {
            if (signeeName2.isEmpty() || signeePhone2.isEmpty()) {
                strBuff.add(activity.stringGet(R.string.message_incomplete_data))
            }
        }

        if (containerIds.isEmpty()) {
            strBuff.add(activity.stringGet(R.string.message_incomplete_data))
        }

        // Messages are joined with bare commas and duplicates are kept. For example, incomplete,
        // photo, incomplete becomes "incomplete,photo,incomplete".
        if (strBuff.isNotEmpty()) {
            var separator = ""
            errorMessage = ""

            for (i in strBuff.indices) {
                errorMessage += (separator + strBuff[i])
                separator = ","
            }
            Sout.log("error message", errorMessage)
            return null
        }

        // Reached only with no messages, which requires all three inputs to be non-null, so the !!
        // cannot throw. Coordinates are read from PrefHelper at this moment, and accuracy is
        // always 2.
        data = CreateTransportFormData(
            courier,
            truckData = truckData!!,
            ufnData = ufnData!!,
            popInput = popInput!!,
            containers = containerIds,
            mode = tracking,
            latitude = PrefHelper.latitude,
            longitude = PrefHelper.longitude,
            accuracy = 2,
            checkPalletFirst = checkPalletFirst
        )

        val result = CreateTransportFormRequestBody(form = data)

        shout("Params", LibraryApi.shared.convertToJson(data))

        return result
    }

    /**
     * Runs the same checks and builds the same body as getFormData, but takes container ids from
     * the container service, so the containers field is not used here.
     */
    fun generateFormData(): CreateTransportFormRequestBody? {
        var data: CreateTransportFormData
        val strBuff = mutableListOf<String>()
        val courier = LibraryApi.shared.fetchUserData()
        val tracking = if (PotTransportActivity.isLoadingTask()) {
            "POP"
        } else {
            "POD"
        }

        Sout.log(tag, "ufn -> $ufnData")
        Sout.log(tag, "truck -> $truckData")
        Sout.log(tag, "pop input -> $popInput")
        if (popInput == null || truckData == null || ufnData == null) {
            strBuff.add(activity.stringGet(R.string.message_incomplete_data))
        }

        if (popInput?.photoPath.isNullOrEmpty()) {
            strBuff.add("Foto belum lengkap")
        } else {

            if (popInput!!.signingPhotoPath1.isEmpty() || popInput!!.signingPhotoPath2.isEmpty()) {
                strBuff.add("Foto belum lengkap")
            }
        }

        if (popInput?.signeeName1.isNullOrEmpty() || popInput?.signeePhone1.isNullOrEmpty()) {
            strBuff.add(activity.stringGet(R.string.message_incomplete_data))
        }

        popInput?.apply {
            if (signeeName2.isEmpty() || signeePhone2.isEmpty()) {
                strBuff.add(activity.stringGet(R.string.message_incomplete_data))
            }
        }

        // Ids are fetched after the other checks; an empty result adds one more incomplete-data
        // message to any already gathered.
        val containerIds: List<String?> = LibraryApi.shared.containerService.populateContainerIds()

        Sout.log("Container Ids \uD83E\uDD76", containerIds)
        if (containerIds.isEmpty()) {
            Sout.log(tag, "Empty Kontainer")
            strBuff.add(activity.stringGet(R.string.message_incomplete_data))
        }

        // Joins the messages the same way as getFormData and returns null, so nothing is built.
        if (strBuff.isNotEmpty()) {
            var separator = ""
            errorMessage = ""

            for (i in strBuff.indices) {
                errorMessage += (separator + strBuff[i])
                separator = ","
            }
            Sout.log("error message", errorMessage)
            return null
        }

        // Reached only with no messages, so the !! on the three inputs cannot throw here either.
        data = CreateTransportFormData(
            courier,
            truckData = truckData!!,
            ufnData = ufnData!!,
            popInput = popInput!!,
            containers = containerIds,
            mode = tracking,
            latitude = PrefHelper.latitude,
            longitude = PrefHelper.longitude,
            accuracy = 2,
            checkPalletFirst = checkPalletFirst
        )

        val result = CreateTransportFormRequestBody(form = data)

        shout("Params", LibraryApi.shared.convertToJson(data))

        return result
    }

}
