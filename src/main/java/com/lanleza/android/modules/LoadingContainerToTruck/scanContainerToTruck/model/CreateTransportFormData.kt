/*
 * Bundles a user, scanned truck data, a shipment record, pop input, container codes and a location
 * fix into one immutable value for creating a transport.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model

import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse

/**
 * Being a data class, it gets value equality and copy(); callers that omit mode get "POP", and the
 * container list may hold null entries.
 */
data class CreateTransportFormData(
    val userParsel: UserParsel,
    val truckData:ScanTruckResponse.ScanTruckData,
    val ufnData: ShipmentTransportModel,
    val popInput: PopInput,
    val containers:List<String?>,
    val mode:String="POP",
    val latitude:Double,
    val longitude:Double,
    val accuracy:Int,
    val checkPalletFirst:Int
)
