/*
 * Gives screens one object for local storage, serialization and the app's network calls. Local
 * helpers wrap the persistence manager for UFN records and their containers, the POD task list and
 * the stored user. Each network method follows one path: load the stored user, build a service
 * from its identifier and access token, call one endpoint, and hand the observable to
 * ApiRequestHandler.doSubscribe. Failure and error adapters turn problems into a MessageInfo for
 * failureHandler, while success passes the response, or its data field, to completion. The caller
 * keeps or disposes the returned Disposable. A 401 status brings up a logout dialog that clears
 * the session and drops the shared instance.
 */
package com.lanleza.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.lanleza.android.BuildConfig
import com.lanleza.android.R
import com.lanleza.android.cores.formulas.CalculationFormula
import com.lanleza.android.cores.models.ScanDownShipmentResponseData
import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.model.CallIzzyTransport
import com.lanleza.android.model.CommonBody
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.HubVM
import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.PODCustomerData
import com.lanleza.android.model.PODPackageVM
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.model.PaketScanPODCustomer
import com.lanleza.android.model.PaketSubmitting
import com.lanleza.android.model.RootResponseModel
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.event.City
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.model.CreateTransportRequest
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model.CreateTransportFormRequestBody
import com.lanleza.android.modules.receiving.data.models.CheckWeight
import com.lanleza.android.modules.receiving.data.models.PackageShipment
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.services.ContainerService
import com.lanleza.android.services.PaketPickedService
import com.lanleza.android.services.PaketService
import com.lanleza.android.utils.extension.createRequestBody
import com.lanleza.android.utils.extension.getAppVersionCode
import com.lanleza.android.utils.extension.getPackageAppInfo
import com.lanleza.android.utils.extension.showAlertSingleActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.ServiceGenerator

import io.reactivex.disposables.Disposable

import java.util.UUID

import okhttp3.RequestBody
import okhttp3.ResponseBody

val failedTitle = "Failed"

/**
 * Each instance makes its own persistence, user, serializer and formula helpers, so the instance
 * built after reset() starts with fresh ones. The request handler is the same shared instance
 * either way.
 */
class LibraryApi {
    private val persistantManager = PersistancyManager()
    private val userParsel = UserParsel()
    private val serializer = Serializator()
    private val formula = CalculationFormula()
    private val api = ApiRequestHandler.instance

    val paketService = PaketService()
    private val paketPickedService = PaketPickedService()
    /**
     * Built on the same shared request handler that doSubscribe and statusCode use in this class.
     */
    val containerService = ContainerService(ApiRequestHandler.instance)

    /**
     * Read live from the shared handler on every access, not captured per request, so it gives
     * whatever code the handler holds when read.
     */
    val statusCode get() = api.statusCode

    companion object {
        private var ourInstance: LibraryApi? = null

        /**
         * Builds the instance on first access and reuses it until reset() clears the reference.
         * The next access after that builds a new one.
         */
        val shared: LibraryApi
            get() {
                if (ourInstance == null) {
                    ourInstance =
                        LibraryApi()
                    Sout.log("LibraryApi", "initialized")
                }
                return ourInstance!!
            }
    }

    /**
     * Only clears the companion reference. Callers that kept the old instance go on using it, and
     * shared hands out a new one on its next access.
     */
    fun reset() {
        Sout.log("LibraryApi", "destroyed")
        ourInstance = null
    }

    /**
     * Any flavor other than the production one turns on both development and debug mode, and
     * production turns both off. It then stores the app name and logs the version name, which is
     * null when package info cannot be read, along with the version code.
     */
    fun didFinishLaunching(context: Context) {
        PrefHelper.developmentMode = if (BuildConfig.FLAVOR != Const.BuildVariant.PRODUCTION) Const.DevMode.ENABLE else Const.DevMode.DISABLE
        PrefHelper.debugMode = if (BuildConfig.FLAVOR != Const.BuildVariant.PRODUCTION) Const.DebugMode.ENABLE else Const.DebugMode.DISABLE
        PrefHelper.saveAppName("ParselTruk")
        val packageInfo = context.getPackageAppInfo()
        shout("Version", packageInfo?.versionName)
        shout("Version Code", context.getAppVersionCode())
    }

    /**
     * Returns a new random UUID on every call, so it is not a stable id unless the caller stores
     * it.
     */
    fun getUniqueId() = UUID.randomUUID().toString()

    fun <T> convertToJson(objectModel: T): String {
        return serializer.toString(objectModel)
    }

    /**
     * Returns null when the serializer yields no object, so callers must handle null.
     */
    fun <T> convertToObject(json: String, objectModel: Class<T>): T? {
        return serializer.toObjectModel(json, objectModel)
    }

    /**
     * Passes the three dimensions straight to the formula. No unit conversion or rounding happens
     * here.
     */
    fun getVolumetricValue(length: Double, width: Double, height: Double): Double {
        return formula.getVolumetric(length, width, height)
    }

    /**
     * The !! throws NullPointerException when no user is stored. Every method here that builds a
     * service calls this first, so they all need a logged-in user, which checkExistingUser can
     * confirm beforehand.
     */
    fun fetchUserData(): UserParsel {
        return userParsel.loadUserData()!!
    }

    fun checkExistingUser(): Boolean {
        return userParsel.checkUser()
    }

    /**
     * The success flag from the persistence layer is passed through unchanged.
     */
    fun clearScanningProgress(ufnCode: String, completion: (Boolean) -> Unit) {
        persistantManager.deleteScanningProgressForUfn(
            ufnCode,
            { isSuccess ->
                completion(isSuccess)
            })
    }

    /**
     * Returns null when there are no container ids or the UFN code is empty, so callTransport only
     * gets a param with both parts present. Otherwise the ids become a JSON array and both strings
     * become request bodies. For example, ids C1 and C2 with code U7 give the body ["C1","C2"] and
     * the body U7.
     */
    fun setupCallTransportParam(
        containerIds: List<String?>,
        ufnCode: String
    ): FlightNumberVM.CallTransportParam? {
        if (containerIds.isEmpty()) {
            return null
        }

        if (ufnCode.isEmpty()) {
            return null
        }

        val containers = Gson().toJson(containerIds)
        return FlightNumberVM.CallTransportParam(
            containers.createRequestBody(),
            ufnCode.createRequestBody()
        )
    }

    /**
     * Returns an empty list when the UFN is not stored or has no containers. Ids are copied in
     * stored order and may be null.
     */
    fun loadScannedContainerIds(ufnCode: String): List<String?> {
        val ids = arrayListOf<String?>()
        persistantManager.fetchSingleUfnModel(ufnCode)?.containers?.let { containers ->
            for (container in containers) {
                ids.add(container.id)
            }
        }
        return ids
    }

    /**
     * Does nothing when no UFN with that code is stored. The stored model's code, not the
     * argument, keys the insert, and the insert result is only logged.
     */
    fun addToCurrentContainerUfn(ufnCode: String, container: Ufn.ContainerDisplay) {
        persistantManager.fetchSingleUfnModel(ufnCode)?.let { ufnModel ->
            persistantManager.insertNewContainerUfn(
                ufnModel.code,
                container,
                { data ->
                    shout("NewContainerFromUfnModel", data)
                })
        }
    }

    /**
     * Deletes by the container's code, not its id. The callback's result is ignored, so completion
     * runs the same way whether or not the delete worked, once the persistence layer calls back.
     */
    fun removeUfnContainer(
        ufnCode: String,
        selectedContainer: Ufn.ContainerDisplay,
        completion: () -> Unit = {}
    ) {
        Sout.log("Selected Container", selectedContainer)
        persistantManager.deleteUfnContainer(
            ufnCode,
            selectedContainer.code,
            { _ ->
                shout("RemoveUfnContainer", selectedContainer)
                completion()
            })
    }

    /**
     * Copies each stored container's id and code into a plain display object, so callers never
     * hold persisted records. The list is empty when the UFN or its containers are missing.
     */
    fun getContainerFromUfn(ufnCode: String): List<Ufn.ContainerDisplay> {
        val containers = arrayListOf<Ufn.ContainerDisplay>()
        persistantManager.fetchSingleUfnModel(ufnCode)?.let { ufnModel ->
            ufnModel.containers?.let { containersFromUfn ->
                for (containerRealm in containersFromUfn) {
                    val containerItem = Ufn.ContainerDisplay(containerRealm.id, containerRealm.code)
                    containers.add(containerItem)
                }
            }
        }
        return containers
    }

    /**
     * Although it takes a callback, it runs synchronously and calls completion once, on the
     * calling thread, with an empty list when nothing is stored. Each UFN's containers are copied
     * the same way as in getContainerFromUfn.
     */
    fun getUfnDataFromDisk(completion: (List<Ufn.UfnDisplay>) -> Unit) {
        val ufns = arrayListOf<Ufn.UfnDisplay>()
        persistantManager.loadUfnModelCodes()?.let { ufnModels ->
            for (ufnModel in ufnModels) {
                val containers = arrayListOf<Ufn.ContainerDisplay>()
                ufnModel.containers?.let { ufnContainerModels ->
                    for (containerRealm in ufnContainerModels) {
                        val containerItem = Ufn.ContainerDisplay(containerRealm.id, containerRealm.code)
                        containers.add(containerItem)
                    }
                }
                ufns.add(Ufn.UfnDisplay(ufnModel.id, ufnModel.code, containers))
            }
        }
        completion(ufns)
    }

    fun addNewUfnData(model: ShipmentTransportModel, completion: () -> Unit = {}) {
        // The !! throws when the model has no code. A UFN already stored under that code is left
        // as it is, so duplicates are skipped rather than updated. Completion runs in both
        // branches.
        val existingUfnData = persistantManager.checkExistingUfnModel(model.code!!)
        if (existingUfnData == null) {
            Sout.log("existingUfnData", "null")
            persistantManager.saveUfnModelCode(model, { data ->
                shout("ResultOfSavedUfn", data)
                completion()
            })
        } else {
            Sout.log("existingUfnData", "exist")
            completion()
        }
    }

    fun loadDictionaryContainersDataForCallTransportActivity(): List<FlightNumberVM.ContainerItem> {
        // A null result from the view model becomes an empty list.
        return FlightNumberVM.instance.loadDictionaryContainersData() ?: listOf()
    }

    /**
     * The result may be null. This only delegates to the picked-package service.
     */
    fun loadPODTask(): List<PaketPicked>? {
        return paketPickedService.loadPaket()
    }

    fun savePODTask(paket: PaketScanPODCustomer) {
        paketPickedService.savePaket(paket)
    }

    fun resetPODTask() {
        paketPickedService.clearPaket()
    }

    /**
     * Returns the adapter for non-success responses. The body is first turned into a MessageInfo,
     * then the caller's handler runs, and only after that can the 401 check raise the logout
     * dialog, so both can appear.
     */
    fun failureRequestHandler(
        ctx: Activity,
        failureHandler: (MessageInfo) -> Unit
    ): (ResponseBody?) -> Unit {
        return { rBody ->
            val messageInfo = generateNetworkErrorMessageInfo(rBody)
            failureHandler(messageInfo)
            handleUnauthorizedIssue(ctx)
        }
    }

    /**
     * Returns the adapter for thrown errors. These always report the same localized title and
     * message, the error text is only logged, and no 401 check is made on this path.
     */
    fun errorRequestHandler(
        ctx: Activity,
        failureHandler: (MessageInfo) -> Unit
    ): (Throwable) -> Unit {
        return { error ->
            val messageInfo = MessageInfo(
                ctx.getString(R.string.title_error),
                ctx.getString(R.string.message_general_error_desc)
            )
            failureHandler(messageInfo)
            shout("Error", error.localizedMessage)
        }
    }

    fun handleUnauthorizedIssue(activity: Activity) {
        // Only a 401 held by the shared handler at this moment brings up the dialog. Any other
        // code does nothing.
        if (statusCode == 401) {
            val message = activity.getString(R.string.message_unauthorized_issue)
            val title = activity.getString(R.string.str_warning)
            activity.showAlertSingleActionMessage(
                message,
                title,
                { _, _ ->
                    // Drop the current session and return to the app's launcher screen
                    PrefHelper.userdata = ""
                    PrefHelper.deviceId = ""
                    reset()
                    // The launch intent can be null. In that case nothing is started, but the
                    // activity is still finished after reset(). CLEAR_TASK starts the launcher screen
                    // afresh instead of bringing the running task back to the front.
                    val logoutIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                    if (logoutIntent != null) {
                        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        activity.startActivity(logoutIntent)
                    }
                    activity.finish()
                },
                activity.stringGet(R.string.str_logout)
            )
        }
    }

    /**
     * Falls back to the title Failed and the text Internal Server Error when the body is null,
     * cannot be parsed, or throws while being read, and Sout.trace logs any such exception.
     * Otherwise a missing name or message becomes -, a period is added to the message, and each
     * listed error follows on its own bullet line. For example, message Invalid weight with errors
     * A and B gives Invalid weight., then • A and • B on new lines.
     */
    fun generateNetworkErrorMessageInfo(rBody: ResponseBody?): MessageInfo {
        var messageTitle = "Failed"
        var messageContent = "Internal Server Error"
        if (rBody != null) {
            try {
                // ResponseBody.string() reads and closes the body, so it can only be read once per
                // response.
                val bodyFails = api.parseFailResponseWithData(rBody.string())
                bodyFails?.let { body ->
                    messageTitle = body.name ?: "-"
                    messageContent = body.message ?: "-"
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("$messageContent.")
                    body.data?.let { data ->
                        data.errors?.let { errors ->
                            for (error in errors) {
                                stringBuilder.append("\n• $error")
                            }
                        }
                    }
                    // The builder holds at least the added period here, so a parsed body always
                    // replaces the default content.
                    if (stringBuilder.isNotEmpty()) {
                        messageContent = stringBuilder.toString()
                    }
                }
            } catch (ex: Exception) {
                Sout.trace(ex)
            }
        }
        return MessageInfo(messageTitle, messageContent)
    }

    fun saveDictionaryContainersDataForCallTransportActivity(list: List<FlightNumberVM.ContainerItem>) {
        // No-op
    }

    fun updateShipmentTransport(
        ctx: Activity,
        params: CreateTransportFormRequestBody,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ResponseBody) -> Unit
    ): Disposable {
        // A new service is built per call from the stored identifier and token, so a changed token
        // takes effect on the next call. The other network methods repeat this step.
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        // Every field is unwrapped with !!, so a single null field throws NullPointerException
        // here, before any request is made and without calling either handler.
        val listContainer = params.containerIds!!
        val ufn = params.ufnId!!
        val transportId = params.truckId!!
        val transportMode = params.transportMode!!
        val shipmentTransportId = params.shipmentTransportId!!
        val signeeName1 = params.signeeName1!!
        val signeePhone1 = params.signeePhone1!!
        val signeeName2 = params.signeeName2!!
        val signeePhone2 = params.signeePhone2!!
        val latitude = params.latitude!!
        val longitude = params.longitude!!
        val accuracy = params.accuracy!!
        val transportPhoto = params.transportPhoto!!
        val signature1 = params.signature1!!
        val signature2 = params.signature2!!
        // Arguments are passed by position and must stay in the order the service method declares.
        val observable = serviceApi.updateShipmentTransport(
            listContainer,
            ufn,
            transportId,
            transportMode,
            shipmentTransportId,
            signeeName1,
            signeePhone1,
            signeeName2,
            signeePhone2,
            latitude,
            longitude,
            accuracy,
            transportPhoto,
            signature1,
            signature2
        )
        // completion gets the raw ResponseBody, so reading and closing it is left to the caller.
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { responseBody ->
                completion(responseBody)
            })
    }

    /**
     * Same flow as updateShipmentTransport, but it sends checkPalletFirst and the origin and
     * destination city ids instead of an existing shipment transport id.
     */
    fun createShipmentTransport(
        ctx: Activity,
        params: CreateTransportFormRequestBody,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ResponseBody) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        // As in updateShipmentTransport, any null field throws here before a request is sent.
        val checkPalletFirst = params.checkPalletFirst!!
        val listContainer = params.containerIds!!
        val ufn = params.ufnId!!
        val transportId = params.truckId!!
        val transportMode = params.transportMode!!
        val cityOriginId = params.cityOrigin!!
        val cityDestinationId = params.cityDestination!!
        val signeeName1 = params.signeeName1!!
        val signeePhone1 = params.signeePhone1!!
        val signeeName2 = params.signeeName2!!
        val signeePhone2 = params.signeePhone2!!
        val latitude = params.latitude!!
        val longitude = params.longitude!!
        val accuracy = params.accuracy!!
        val transportPhoto = params.transportPhoto!!
        val signature1 = params.signature1!!
        val signature2 = params.signature2!!
        val observable = serviceApi.createShipmentTransport(
            checkPalletFirst,
            listContainer,
            ufn,
            transportId,
            transportMode,
            cityOriginId,
            cityDestinationId,
            signeeName1,
            signeePhone1,
            signeeName2,
            signeePhone2,
            latitude,
            longitude,
            accuracy,
            transportPhoto,
            signature1,
            signature2
        )
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { responseBody ->
                completion(responseBody)
            })
    }

    /**
     * Like most scan calls here, completion gets only the response's data field.
     * scanInboundContainer and closeContainer pass the whole wrapper instead.
     */
    fun scanTruckId(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ScanTruckResponse.ScanTruckData) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.scanTruck(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    /**
     * Sends the package list with the shipment id, held locally as customerId. Unlike the
     * transport calls, nothing is unwrapped with !!, so null fields reach the service as they are.
     */
    fun podCheckPaket(
        ctx: Activity,
        params: PODCustomerData,
        failureHandler: (MessageInfo) -> Unit,
        completion: (List<ItemValidationResponse>?) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val paket = params.listPaket
        val customerId = params.shipmentId
        val observable = serviceApi.podCheckPaket(paket, customerId)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    /**
     * completion receives the whole CommonBody, not a data field.
     */
    fun podHubToCustomer(
        ctx: Activity,
        params: PODPackageVM.PodCustomer,
        failureHandler: (MessageInfo) -> Unit,
        completion: (CommonBody) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val packages = params.packages
        val name = params.name
        val signature = params.signature
        val observable = serviceApi.podCustomer(packages, name, signature)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data)
        })
    }

    /**
     * The shipment id is wrapped as a request body. The success payload is dropped, so completion
     * takes no arguments.
     */
    fun confirmPayment(
        ctx: Activity,
        shipmentId: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: () -> Unit
    ): Disposable {
        val body = shipmentId.createRequestBody()
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.paymentConfirmation(body)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { completion() })
    }

    /**
     * Both strings are wrapped as request bodies and sent as given, so packageJson must already be
     * JSON text.
     */
    fun addNewPackage(
        ctx: Activity,
        shipmentId: String,
        packageJson: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (PackageVM.PackageDataModel) -> Unit
    ): Disposable {
        val rShipmentId = shipmentId.createRequestBody()
        val rPackageJson = packageJson.createRequestBody()
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.addNewPackage(rShipmentId, rPackageJson)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data)
        })
    }

    /**
     * packagesJson is sent as given, so it must already be serialized. completion gets the data
     * field of the response.
     */
    fun checkWeight(
        ctx: Activity,
        packagesJson: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (CheckWeight.Response) -> Unit
    ): Disposable {
        val body = packagesJson.createRequestBody()
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.checkWeight(body)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    /**
     * Same request shape as checkWeight, sent to the update endpoint. completion gets the
     * response's data list, which may be null.
     */
    fun updateWeight(
        ctx: Activity,
        packagesJson: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (List<PackageShipment>?) -> Unit
    ): Disposable {
        val body = packagesJson.createRequestBody()
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.updateWeight(body)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            {
            completion(it.data)
        })
    }

    /**
     * Sends the scanned code and passes on only the data field.
     */
    fun scanUp(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ScanUpShipmentResponseData.ScanUpData) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.scanUp(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    fun scanUpPaketScan(
        ctx: Activity,
        paketSubmitting: PaketSubmitting,
        failureHandler: (MessageInfo) -> Unit,
        completion: (List<ItemValidationResponse>?) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        // containerId and paketList are unwrapped with !!, so a submission missing either one
        // throws before any request.
        val containerId = paketSubmitting.containerId!!
        val paket = paketSubmitting.paketList!!
        val observable = serviceApi.scanUpPaket(containerId, paket)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    /**
     * Same shape as scanUp, but it calls scanUpWithContainer on the service.
     */
    fun scanUpWithContainer(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ScanUpShipmentResponseData.ScanUpData) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.scanUpWithContainer(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    fun scanShipment(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ShipmentScanResponse) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.scanShipment(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    /**
     * Calls the scanDown endpoint and passes the whole response wrapper, so the caller reads data
     * and any other wrapper fields itself.
     */
    fun scanInboundContainer(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (RootResponseModel<ScanDownShipmentResponseData.ScanDownData>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.scanDown(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data)
        })
    }

    /**
     * completion uses the PackageShipment from cores.models, not the receiving-module class
     * imported at the top under the same simple name.
     */
    fun scanItemLabel(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (com.lanleza.android.cores.models.PackageShipment) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.scanItemLabel(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data.data)
        })
    }

    /**
     * Like scanInboundContainer, it passes the whole wrapper rather than its data.
     */
    fun closeContainer(
        ctx: Activity,
        code: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (RootResponseModel<ScanContainerVM.ContainerItem>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.closeContainer(code)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { data ->
            completion(data)
        })
    }

    /**
     * The caller builds the containers request body, and it is sent unchanged to the unloading
     * update endpoint.
     */
    fun bongkarContainer(
        ctx: Activity,
        containers: RequestBody,
        failureHandler: (MessageInfo) -> Unit,
        completion: (CommonBody) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.updateUnloadingContainer(containers)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { response ->
            completion(response)
        })
    }

    /**
     * completion gets the hub list from the response's data field.
     */
    fun fetchHubContainerDidOpen(
        ctx: Activity,
        failureHandler: (MessageInfo) -> Unit,
        completion: (List<HubVM.HubItem>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.listHubHasOpenContainer()
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { hubList ->
            completion(hubList.data)
        })
    }

    /**
     * Expects a param built by setupCallTransportParam, which returns null when ids or code are
     * missing. The whole response wrapper reaches completion.
     */
    fun callTransport(
        ctx: Activity,
        param: FlightNumberVM.CallTransportParam,
        failureHandler: (MessageInfo) -> Unit,
        completion: (RootResponseModel<CallIzzyTransport.Data>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.callIzzyTransport(param.containers, param.ufn)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { responseData ->
            completion(responseData)
        })

    }

    /**
     * ShowUfnLoadingCallback turns the response items into ShipmentTransportModel objects before
     * completion sees them.
     */
    fun showUfnLoading(
        ctx: Activity,
        failureHandler: (MessageInfo) -> Unit,
        completion: (List<ShipmentTransportModel>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.showUFNs()
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { arrayOfShipment ->
            ShowUfnLoadingCallback(completion)(arrayOfShipment)
        })
    }

    /**
     * Applies the same conversion as showUfnLoading to the unloading list, through
     * ShowUfnUnloadingCallback.
     */
    fun showUfnUnloading(
        ctx: Activity,
        failureHandler: (MessageInfo) -> Unit,
        completion: (List<ShipmentTransportModel>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.showUFNsUnloading()
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { arrayOfShipment ->
            ShowUfnUnloadingCallback(completion)(arrayOfShipment)
        })
    }

    /**
     * Origin, destination and flight number are each wrapped as request bodies and sent to
     * getShipmentTransport. completion gets the data field, which may be null.
     */
    fun creatingTransport(
        ctx: Activity,
        cityOrigin: String,
        cityDestination: String,
        flightNumber: String,
        failureHandler: (MessageInfo) -> Unit,
        completion: (String?) -> Unit
    ): Disposable {
        val param =
            CreateTransportRequest.CreateTransportParam(
                cityOrigin.createRequestBody(),
                cityDestination.createRequestBody(),
                flightNumber.createRequestBody()
            )
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable =
            serviceApi.getShipmentTransport(param.cityOrigin, param.cityDestination, param.flightNumber)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { responseData ->
            completion(responseData.data)
        })
    }

    /**
     * Filter fields are sent as they are, and the flight number view model reshapes the response
     * data before completion.
     */
    fun fetchFlightNumberData(
        ctx: Activity,
        filterData: FlightNumberVM.FlightNumberParam,
        failureHandler: (MessageInfo) -> Unit,
        completion: (java.util.ArrayList<FlightNumberVM.RouteItemCheck>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        val observable = serviceApi.getFlightNumber(filterData.departureDate, filterData.cityOrigin, filterData.destinationCity)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { responseDataArr ->
            completion(FlightNumberVM.instance.mapFlightNumberData(responseDataArr.data))
        })
    }

    fun fetchCitiesData(
        ctx: Activity,
        failureHandler: (MessageInfo) -> Unit,
        completion: (ArrayList<City.CityResponseItem>) -> Unit
    ): Disposable {
        val userParsel = fetchUserData()
        val serviceApi =
            ServiceGenerator.createService(
                userParsel.identifier,
                userParsel.accessToken
            )
        // The stored user's cityId is the only filter, so the list depends on which user is logged
        // in.
        val observable = serviceApi.showDestinationCity(userParsel.cityId)
        return api.doSubscribe(
            observable,
            failureRequestHandler(ctx, failureHandler),
            errorRequestHandler(ctx, failureHandler),
            { citiesArray ->
            FetchCitiesDataCallback(completion)(citiesArray)
        })
    }

}
