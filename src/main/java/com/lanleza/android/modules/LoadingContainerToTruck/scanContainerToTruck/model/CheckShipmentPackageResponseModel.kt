/*
 * Groups the response shapes for a shipment-package check: a Root envelope whose nullable data
 * lists a count for each shipment code.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model

class CheckShipmentPackageResponseModel {
    data class Root(
        var requestTime: String,
        var code: Int = 0,
        var name: String,
        var message: String,
        var status: Int = 0,
        var data: List<ItemInfo>?
    )

    data class ItemInfo(
        val shipmentCode : String,
        val count : Int
    )
}
