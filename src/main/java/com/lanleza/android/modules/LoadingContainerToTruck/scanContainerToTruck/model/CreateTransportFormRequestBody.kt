/*
 * Turns one CreateTransportFormData into the text and file parts of a multipart transport-form
 * request. The init block derives every part from form, so any other constructor argument is
 * replaced, except shipmentTransport and shipmentTransportId, which keep their passed value when
 * the matching ufnData field is null. Text values go through createRequestBody, and the two
 * signatures and the transport photo become image parts named transport[...]. A stored task status
 * decides whether signee 1 and signee 2 trade slots.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model

import com.google.gson.Gson
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.extension.createMultipartImageFile
import com.lanleza.android.utils.extension.createRequestBody
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody

data class CreateTransportFormRequestBody(
    var containerIds: RequestBody? = null,
    var cityOrigin: RequestBody? = null,
    var cityDestination: RequestBody? = null,
    var ufnId: RequestBody? = null,
    var truckId: RequestBody? = null,
    var transportMode: RequestBody? = null,
    var shipmentTransport: RequestBody? = null,
    var shipmentTransportId: RequestBody? = null,
    var transportPhoto: MultipartBody.Part? = null,
    var signature1: MultipartBody.Part? = null,
    var signeeName1: RequestBody? = null,
    var signeePhone1: RequestBody? = null,
    var signature2: MultipartBody.Part? = null,
    var signeeName2: RequestBody? = null,
    var signeePhone2: RequestBody? = null,
    var latitude: RequestBody? = null,
    var longitude: RequestBody? = null,
    var accuracy: RequestBody? = null,
    var checkPalletFirst: RequestBody? = null,
    var form: CreateTransportFormData

) {
    init {
        checkPalletFirst = form.checkPalletFirst.toString()
            .createRequestBody()
        // The whole containers collection is sent as one JSON string in a single part, not as one
        // part per container.
        containerIds = Gson().toJson(form.containers).createRequestBody()
        cityOrigin = form.userParsel.cityId.createRequestBody()
        cityDestination = form.ufnData.destinationCityId.createRequestBody()
        ufnId = form.ufnData.id.toString().createRequestBody()
        truckId = form.truckData.id.toString().createRequestBody()
        transportMode = form.mode.createRequestBody()
        // Only assigned when present, so a null ufnData value leaves the field at its constructor
        // value, which defaults to null.
        form.ufnData.shipmentTransport?.let {
            shipmentTransport = it.createRequestBody()
        }
        form.ufnData.shipmentTransportId?.let {
            shipmentTransportId = it.createRequestBody()
        }
        latitude = form.latitude.toString().createRequestBody()
        longitude = form.longitude.toString().createRequestBody()
        accuracy = form.accuracy.toString().createRequestBody()
        signeeName1 = form.popInput.signeeName1.createRequestBody()
        signeePhone1 = form.popInput.signeePhone1.createRequestBody()
        signeeName2 = form.popInput.signeeName2.createRequestBody()
        signeePhone2 = form.popInput.signeePhone2.createRequestBody()
        // The File objects are kept in locals so the branch below can reuse them in reverse order.
        val ttd1: File = File(form.popInput.signingPhotoPath1)
        signature1 = "transport[signature1]".createMultipartImageFile(ttd1)
        val ttd2: File = File(form.popInput.signingPhotoPath2)
        signature2 = "transport[signature2]".createMultipartImageFile(ttd2)
        transportPhoto = "transport[photo]".createMultipartImageFile(File(form.popInput.photoPath))
        // The parts built above are overwritten here; for example, with signingPhotoPath1 a.jpg
        // and signingPhotoPath2 b.jpg, the transport[signature1] part carries b.jpg.
        if (PrefHelper.pop_pod_task_status == Const.POD_TASK_CODE) {
            // For this task status the first and second signee are swapped
            signeeName1 = form.popInput.signeeName2.createRequestBody()
            signeePhone1 = form.popInput.signeePhone2.createRequestBody()
            signeeName2 = form.popInput.signeeName1.createRequestBody()
            signeePhone2 = form.popInput.signeePhone1.createRequestBody()

            //signature switched
            signature1 = "transport[signature1]".createMultipartImageFile(ttd2)
            signature2 = "transport[signature2]".createMultipartImageFile(ttd1)
        }
    }
}
