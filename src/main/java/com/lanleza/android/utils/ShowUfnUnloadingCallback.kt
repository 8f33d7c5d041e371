/*
 * Holds the same conversion as the loading callback, used by showUfnUnloading: each UFN item
 * becomes a ShipmentTransportModel from eleven fields in constructor order. A null data yields an
 * empty list, and completion is called exactly once.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.RootResponseArrayModel
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.model.UniqueFlightNumberRequest

internal class ShowUfnUnloadingCallback(private val completion: (List<ShipmentTransportModel>) -> Unit) : Function1<RootResponseArrayModel<UniqueFlightNumberRequest.Response.Ufn>, Unit> {
    override operator fun invoke(response: RootResponseArrayModel<UniqueFlightNumberRequest.Response.Ufn>) {
        val ufnModelArray = arrayListOf<ShipmentTransportModel>()
        response.data?.forEach { ufn ->
            val ufnModel = ShipmentTransportModel(ufn.id, ufn.code, ufn.date, ufn.shipmentTransport, ufn.shipmentTransportId, ufn.scheduleId, ufn.scheduleHour, ufn.destinationCityId, ufn.destinationCity, ufn.status, ufn.containers)
            ufnModelArray.add(ufnModel)
        }
        completion(ufnModelArray)
    }
}
