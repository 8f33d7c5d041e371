/*
 * Keeps the scanned container list as one JSON string in preferences and calls the container
 * endpoints. The load, save and clear methods share that stored string: save writes a serialized
 * ContainerScan, load parses it back to its containers, and clear empties it. Each request method
 * builds a service from the current user's identifier and access token. It subscribes through the
 * request handler with shared failure and error handlers, then returns the Disposable so the
 * caller can cancel it.
 */
package com.lanleza.android.services

import android.app.Activity
import com.google.gson.Gson
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.ContainerScan
import com.lanleza.android.model.ContainersValidationFormData
import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.ServiceGenerator
import io.reactivex.disposables.Disposable

class ContainerService(val api: ApiRequestHandler) {



    fun populateContainerIds(): List<String> {

        val containerIds: MutableList<String> = ArrayList()
        val items = loadPaket()
        // After clearPaket the stored string is empty, which Gson parses to null, so in that case
        // an empty list comes back instead of null.
        if (items == null || items.isEmpty()) {
            return containerIds
        }

        for (element in items) {
            containerIds.add(element._id)
        }
        return containerIds
    }

    fun loadPaket(): List<ContainerItemScan>? {
        val data = PrefHelper.container_scan
        shout("load paket container item scan", data)
        return Gson().fromJson(data, ContainerScan::class.java)?.containers
    }

    fun savePaket(containerScan: ContainerScan) {
        val json = Gson().toJson(containerScan)
        PrefHelper.container_scan = json
    }

    fun clearPaket() {
        PrefHelper.container_scan = ""
    }

    /**
     * Both containers and ufnId in params must be set, because the !! below throws before any
     * request is made if either is null.
     */
    fun requestContainersValidation(ctx: Activity,
                                    params: ContainersValidationFormData,
                                    failureHandler: (MessageInfo) -> Unit,
                                    completionContainerLeftBehind: ((String, List<ItemValidationResponse>?) -> Unit)? = null,
                                    completion: ((List<ItemValidationResponse>?) -> Unit)? = null): Disposable {

        val userData = LibraryApi.shared.fetchUserData()
        val service = ServiceGenerator.createService(
            userData.identifier,
            userData.accessToken)
        return api.doSubscribe(
            service.containersValidation(params.containers!!, params.ufnId!!),
        LibraryApi.shared.failureRequestHandler(ctx, failureHandler),
        LibraryApi.shared.errorRequestHandler(ctx, failureHandler), {

        // Code 182: some containers were left behind
        if(it.code == 182) {
            // The server message is handed over together with any items the response returned.
            completionContainerLeftBehind?.invoke(it.message, it.data)
        } else {
            // Every other success code goes to the plain completion with the validated items,
            // which may be null.
            completion?.invoke(it.data)
        }
    })
    }

    /**
     * Unlike validation, the completion here is required and receives only the response data.
     */
    fun scanContainer(ctx: Activity,
                      code: String,
                      failureHandler: (MessageInfo) -> Unit,
                      completion: ((ScanContainerVM.ScanContainerResponse) -> Unit)): Disposable{

        val userData = LibraryApi.shared.fetchUserData()
        val service = ServiceGenerator.createService(
            userData.identifier,
            userData.accessToken)
        return api.doSubscribe(
            service.scanContainer(code),
            LibraryApi.shared.failureRequestHandler(ctx, failureHandler),
            LibraryApi.shared.errorRequestHandler(ctx, failureHandler), {
            completion.invoke(it.data)
        })
    }
}
