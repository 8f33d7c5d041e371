/*
 * Declares the HTTP endpoints, all under relative hub/ paths, that Retrofit turns into calls when
 * ServiceGenerator builds an implementation with an RxJava 2 call adapter and a Gson converter.
 * Each method returns an Observable of Response, so the request starts on subscription, and a
 * non-2xx status arrives as a Response whose isSuccessful is false rather than as an error.
 * Network and parse failures reach onError instead. Multipart methods send each RequestBody as a
 * form part named exactly by its annotation string, brackets included. A MultipartBody.Part
 * parameter carries its own part name and content. GET methods with a placeholder put the given
 * code into the URL path.
 */
package com.lanleza.android.utils.networking

import com.lanleza.android.cores.models.PackageShipment
import com.lanleza.android.cores.models.ScanDownShipmentResponseData
import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.model.CallIzzyTransport
import com.lanleza.android.model.CommonBody
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.HubVM
import com.lanleza.android.model.ItemValidationResponse
import com.lanleza.android.model.LoginResponse
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.ResponseStringData
import com.lanleza.android.model.RootResponseArrayModel
import com.lanleza.android.model.RootResponseModel
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.model.event.City
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.model.UniqueFlightNumberRequest
import com.lanleza.android.modules.receiving.data.models.CheckWeight
import com.lanleza.android.modules.receiving.data.models.PotCustomerResponse
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.validasiBerat.model.CreateNewInvoiceResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ServiceApi {

    /**
     * Sends no fields, so the server can only tell which session to end from the headers the
     * client interceptor adds.
     */
    @POST("hub/auth/logout")
    fun logout(): Observable<Response<ResponseBody>>

    /**
     * Both credentials go as plain text parts named User[username] and User[password], and the
     * login data comes back wrapped in RootResponseModel.
     */
    @Multipart
    @POST("hub/auth/login")
    fun login(@Part("User[username]") username: RequestBody,
              @Part("User[password]") password: RequestBody):
            Observable<Response<RootResponseModel<LoginResponse>>>

    /**
     * The signature part has no name in its annotation, so the caller must build the
     * MultipartBody.Part with its form name and file body.
     */
    @Multipart
    @POST("hub/pot/customer-hub")
    fun potCustomerToHub(@Part("POT[packages]") packages: RequestBody,
                         @Part("POT[receiver]") receiverName: RequestBody,
                         @Part signature: MultipartBody.Part):
            Observable<Response<RootResponseModel<PotCustomerResponse>>>


    @Multipart
    @POST("hub/pot/confirm")
    fun paymentConfirmation(@Part("POT[shipmentId]") shipmentId: RequestBody):
            Observable<Response<CommonBody>>

    /**
     * Uses the same packages, receiver and signature layout as potCustomerToHub but under POD part
     * names, and returns only a CommonBody.
     */
    @Multipart
    @POST("hub/pod/new")
    fun podCustomer(@Part("POD[packages]") packages: RequestBody,
                    @Part("POD[receiver]") receiver: RequestBody,
                    @Part signature: MultipartBody.Part):
            Observable<Response<CommonBody>>

    /**
     * Returns a list of ItemValidationResponse rather than a single object, so callers read
     * per-item results from the array.
     */
    @Multipart
    @POST("hub/pod/check-pod")
    fun podCheckPaket(
            @Part("POD[packages]") packages: RequestBody,
            @Part("POD[shipmentId]") shipmentId: RequestBody
    ): Observable<Response<RootResponseArrayModel<ItemValidationResponse>>>

    /**
     * Loading and unloading lists share the Ufn element type, so the same parsing works for both
     * endpoints.
     */
    @GET("hub/show-ufn/loading")
    fun showUFNs(): Observable<Response<RootResponseArrayModel<UniqueFlightNumberRequest.Response.Ufn>>>


    @GET("hub/show-ufn/unloading")
    fun showUFNsUnloading(): Observable<Response<RootResponseArrayModel<UniqueFlightNumberRequest.Response.Ufn>>>

    @Multipart
    @POST("hub/container/check")
    fun containersValidation(
            @Part("Container") containers: RequestBody,
            @Part("UfnId") ufnId: RequestBody
    ): Observable<Response<RootResponseArrayModel<ItemValidationResponse>>>

    /**
     * ResponseModel is not imported, so it resolves from this package. Retrofit URL-encodes code
     * before putting it into the path.
     */
    @GET("hub/pot/delete-ufn/{code}")
    fun deleteUFN(@Path("code") code: String): Observable<Response<RootResponseModel<ResponseModel.LoadToTruck.DeleteUfn>>>

    /**
     * Takes 14 text parts and 3 file parts. The Kotlin types are non-null, so every field,
     * including the second signee and coordinates, must be passed as a body. The raw ResponseBody
     * leaves parsing to the caller.
     */
    @Multipart
    @POST("hub/container/to-transport")
    fun createShipmentTransport(
            @Part("transport[checkPalletFirst]") isShouldCheckPalletFirst: RequestBody,
            @Part("transport[containerIds]") containerIds: RequestBody,
            @Part("transport[ufnId]") ufnId: RequestBody,
            @Part("transport[truckId]") truckId: RequestBody,
            @Part("transport[mode]") mode: RequestBody,
            @Part("transport[cityOrigin]") cityOrigin: RequestBody,
            @Part("transport[cityDestination]") cityDestination: RequestBody,
            @Part("transport[signeeName1]") signeeName1: RequestBody,
            @Part("transport[signeePhone1]") signeePhone1: RequestBody,
            @Part("transport[signeeName2]") signeeName2: RequestBody,
            @Part("transport[signeePhone2]") signeePhone2: RequestBody,
            @Part("transport[latitude]") latitude: RequestBody,
            @Part("transport[longitude]") longitude: RequestBody,
            @Part("transport[accuracy]") accuracy: RequestBody,
            @Part photo: MultipartBody.Part,
            @Part signature1: MultipartBody.Part,
            @Part signature2: MultipartBody.Part
    ): Observable<Response<ResponseBody>>

    /**
     * Posts to the same path as updateShipmentTransport but sends only the containerIds part.
     */
    @Multipart
    @POST("hub/container/unloading")
    fun updateUnloadingContainer(
            @Part("transport[containerIds]") containers: RequestBody
    ): Observable<Response<CommonBody>>


    /**
     * Shares its path with updateUnloadingContainer. It sends 12 text parts, with
     * shipmentTransportId in place of the checkPalletFirst and city fields used by
     * createShipmentTransport.
     */
    @Multipart
    @POST("hub/container/unloading")
    fun updateShipmentTransport(
            @Part("transport[containerIds]") containerIds: RequestBody,
            @Part("transport[ufnId]") ufnId: RequestBody,
            @Part("transport[truckId]") truckId: RequestBody,
            @Part("transport[mode]") mode: RequestBody,
            @Part("transport[shipmentTransportId]") shipmentTransportId: RequestBody,
            @Part("transport[signeeName1]") signeeName1: RequestBody,
            @Part("transport[signeePhone1]") signeePhone1: RequestBody,
            @Part("transport[signeeName2]") signeeName2: RequestBody,
            @Part("transport[signeePhone2]") signeePhone2: RequestBody,
            @Part("transport[latitude]") latitude: RequestBody,
            @Part("transport[longitude]") longitude: RequestBody,
            @Part("transport[accuracy]") accuracy: RequestBody,
            @Part photo: MultipartBody.Part,
            @Part signature1: MultipartBody.Part,
            @Part signature2: MultipartBody.Part
    ): Observable<Response<ResponseBody>>

    /**
     * HubVM.CommonBody is a nested type, distinct from the imported CommonBody used by other
     * methods.
     */
    @GET("hub/container/list-open")
    fun listHubHasOpenContainer(): Observable<Response<HubVM.CommonBody>>

    /**
     * Closing is done through a GET. The closed container comes back as a ContainerItem.
     */
    @GET("hub/container/close/{code}")
    fun closeContainer(@Path("code") containerCode: String): Observable<Response<RootResponseModel<ScanContainerVM.ContainerItem>>>


    @GET("hub/scan-container/{containerCode}")
    fun scanContainer(@Path("containerCode") code: String): Observable<Response<RootResponseModel<ScanContainerVM.ScanContainerResponse>>>

    @GET("hub/scan-shipment/{shipmentCode}")
    fun scanShipment(@Path("shipmentCode") code: String): Observable<Response<RootResponseModel<ShipmentScanResponse>>>

    @GET("hub/shipment/scan-down/{code}")
    fun scanDown(@Path("code") shipmentCode: String): Observable<Response<RootResponseModel<ScanDownShipmentResponseData.ScanDownData>>>

    @GET("hub/scan-label/{code}")
    fun scanItemLabel(@Path("code") shipmentCode: String): Observable<Response<RootResponseModel<PackageShipment>>>

    /**
     * scanUp and scanUpWithContainer both decode into ScanUpData, so one handler can serve either
     * path.
     */
    @GET("hub/shipment/scan-up/{code}")
    fun scanUp(@Path("code") shipmentCode: String): Observable<Response<RootResponseModel<ScanUpShipmentResponseData.ScanUpData>>>

    /**
     * The GET path hub/shipment/scan-transport is different from the POST
     * hub/container/scan-transport used by callIzzyTransport.
     */
    @GET("hub/shipment/scan-transport/{code}")
    fun scanUpWithContainer(@Path("code") shipmentCode: String): Observable<Response<RootResponseModel<ScanUpShipmentResponseData.ScanUpData>>>

    @GET("hub/container/scan-truck-id/{truckId}")
    fun scanTruck(@Path("truckId") truckCode: String): Observable<Response<RootResponseModel<ScanTruckResponse.ScanTruckData>>>

    @Multipart
    @POST("hub/container/container-note")
    fun containerNote(
            @Part("Container[code]") containers: RequestBody,
            @Part("Container[note]") note: RequestBody
    ): Observable<Response<CommonBody>>

    /**
     * Unlike most multipart calls here, these part names have no bracketed prefix.
     */
    @Multipart
    @POST("hub/shipment/scans-up")
    fun scanUpPaket(
            @Part("containerId") containerId: RequestBody,
            @Part("packages") packages: RequestBody

    ): Observable<Response<RootResponseArrayModel<ItemValidationResponse>>>

    @GET("hub/city-destination/{cityId}")
    fun showDestinationCity(@Path("cityId") cityId: String): Observable<Response<RootResponseArrayModel<City.CityResponseItem>>>

    /**
     * The reply is decoded as ResponseStringData, not as a RootResponseModel wrapper.
     */
    @Multipart
    @POST("hub/container/get-transport")
    fun getShipmentTransport(
            @Part("transport[cityOrigin]") cityOrigin: RequestBody,
            @Part("transport[cityDestination]") cityDestination: RequestBody,
            @Part("transport[flightNumber]") flightNumber: RequestBody
    ): Observable<Response<ResponseStringData>>


    @Multipart
    @POST("hub/flight-number")
    fun getFlightNumber(
            @Part("booking[departure]") departure: RequestBody,
            @Part("booking[originCity]") originCity: RequestBody,
            @Part("booking[destinationCity]") destinationCity: RequestBody
    ): Observable<Response<FlightNumberVM.FlightNumberResponse>>

    @Multipart
    @POST("hub/shipment/check-weight")
    fun checkWeight(
            @Part("shipment[packages]") packages: RequestBody
    ): Observable<Response<RootResponseModel<CheckWeight.Response>>>

    /**
     * PackageShipment is fully qualified because the imported PackageShipment from cores.models
     * would otherwise be picked.
     */
    @Multipart
    @POST("hub/shipment/update-weight")
    fun updateWeight(
            @Part("shipment[packages]") packages: RequestBody
    ): Observable<Response<RootResponseArrayModel<com.lanleza.android.modules.receiving.data.models.PackageShipment>>>

    /**
     * Sends the same shipment[packages] part as the weight calls plus the chosen paymentMethod.
     */
    @Multipart
    @POST("hub/shipment/create-invoice")
    fun createNewInvoice(
            @Part("shipment[packages]") shipmentPackages: RequestBody,
            @Part("shipment[paymentMethod]") paymentMethod: RequestBody
    ): Observable<Response<RootResponseModel<CreateNewInvoiceResponse>>>

    /**
     * Adds packages to an existing shipment identified by its id part.
     */
    @Multipart
    @POST("hub/shipment/new-package")
    fun addNewPackage(
        @Part("shipment[id]") shipmentId: RequestBody,
        @Part("shipment[packages]") packages: RequestBody
    ): Observable<Response<PackageVM.PackageDataModel>>


    /**
     * The code is placed in the URL path, and the server's answer arrives as a CommonBody.
     */
    @GET("hub/auth/latest-version/{code}")
    fun checkAppVersion(@Path("code") code: String): Observable<Response<CommonBody>>


    /**
     * Sends the same containerIds and ufnId part names as the transport calls and returns
     * CallIzzyTransport.Data.
     */
    @Multipart
    @POST("hub/container/scan-transport")
    fun callIzzyTransport(
            @Part("transport[containerIds]") containers: RequestBody,
            @Part("transport[ufnId]") ufnId: RequestBody
    ): Observable<Response<RootResponseModel<CallIzzyTransport.Data>>>


}
