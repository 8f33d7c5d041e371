/*
 * Keeps a proof-of-delivery session in preferences and turns it into multipart request parts. The
 * shipment and the list of scanned packages are each serialized to JSON with Gson and written to
 * separate PrefHelper fields. The load methods read them back, and the reset methods clear them.
 * setupPodDataSubmission reads the stored shipment for its id, so the shipment should be saved
 * before a submission is built.
 */
package com.lanleza.android.model

import android.os.Parcelable

import com.google.gson.Gson
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.createRequestBody

import java.io.File

import kotlinx.android.parcel.Parcelize

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Manage the session of POD
 * the shipment and the scanned packages of a POD are stored locally
 */
class PODPackageVM {
    companion object {
        /**
         * Shared instance; the class holds no fields itself, so all session state lives in
         * PrefHelper.
         */
        val instance = PODPackageVM()
    }

    // SHIPMENT POD Data
    fun saveShipmentDictionaryData(dictionary: ScanShipmentVM.ScanShipment) {
        PrefHelper.pod_dictionary = Gson().toJson(dictionary)
    }

    fun loadShipmentDictionaryData(): ScanShipmentVM.ScanShipment? {
        Sout.log("pod_dictionary", PrefHelper.pod_dictionary)
        return Gson().fromJson(PrefHelper.pod_dictionary, ScanShipmentVM.ScanShipment::class.java)
    }

    fun resetShipmentDictionaryData() {
        PrefHelper.pod_dictionary = ""
    }

    // Scanned Packages' Data to be submitted
    @Parcelize
    data class ManagedScannedPackages(var packages: List<ItemPackageScanLabel>) : Parcelable

    fun saveProgressScannedPackages(datas: List<ItemPackageScanLabel>) {
        // Wraps the list in ManagedScannedPackages so the stored JSON is an object with a packages
        // field, which loadProgressScannedPackages parses back into the same type.
        PrefHelper.pod_progress = Gson().toJson(ManagedScannedPackages(datas))
    }

    fun loadProgressScannedPackages(): ManagedScannedPackages? {
        return Gson().fromJson(PrefHelper.pod_progress, ManagedScannedPackages::class.java)
    }

    fun resetProgressScannedPackages() {
        PrefHelper.pod_progress = ""
    }


    /**
     * Bundles the form parts of one POD submission; every field is already an OkHttp request body
     * or part.
     */
    data class PodCustomer(
        var name: RequestBody,
        var packages: RequestBody,
        var paidStatusCode: RequestBody,
        var shipmentId: RequestBody,
        var signature: MultipartBody.Part
    )

    @Parcelize
    data class ItemPackageScanLabel(
        var id: String,
        var code: String,
        var width: String,
        var height: String,
        var length: String,
        var weight: String
    ) : Parcelable

    /**
     * Returns null when the signer name, package list or signature path is empty, checked in that
     * order, logging which one failed.
     */
    fun setupPodDataSubmission(
        signName: String,
        packages: List<ItemPackageScanLabel>,
        signingPathValue: String
    ): PodCustomer? {
        if (signName.isEmpty()) {
            Sout.log("POD Null", "name is empty")
            return null
        }

        if (packages.isEmpty()) {
            Sout.log("POD Null", "package empty")
            return null
        }

        if (signingPathValue.isEmpty()) { // can also check File(signing...).exist()
            Sout.log("POD Null", "not signing yet")
            return null
        }

        // put in array of code (String)
        val codes = mutableListOf<String>()
        packages.forEach {
            codes += it.code
        }
        // Only the codes are sent: packages with codes A1 and B2 give the JSON array ["A1","B2"].
        val packagesJson = Gson().toJson(codes)
        Sout.log("POD Packages", packagesJson)

        val reqName = signName.createRequestBody()
        val reqPackages = packagesJson.createRequestBody()

        val file = File(signingPathValue)
        val requestFile = RequestBody.create(
            MediaType.parse("multipart/form-data"), file
        )
        // The Content-Disposition header sets the form field name POD[signature] and uses the
        // signature file's own name as the filename.
        val body = MultipartBody.Part.create(
            Headers.of(
                "Content-Disposition",
                "form-data; name=\"POD[signature]\"; filename=\"" + file.name + "\""
            ), requestFile
        )

        // Paid status 1 as the POD view model sends it; the shipment id of the stored POD shipment
        return PodCustomer(
            reqName,
            reqPackages,
            "1".createRequestBody(),
            (loadShipmentDictionaryData()?.id ?: "").createRequestBody(), body
        )
    }
}
