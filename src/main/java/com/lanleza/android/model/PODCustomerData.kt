/*
 * Prepares request bodies for a proof-of-delivery submission. The Builder collects the shipment
 * id, container id and picked parcels through chained setters. build then turns each value into a
 * RequestBody, converting the parcels to a JSON list of their codes. Values never set stay empty
 * strings or an empty list.
 */
package com.lanleza.android.model

import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.createRequestBody

import okhttp3.RequestBody

class PODCustomerData(
    val shipmentId: RequestBody,
    val containerId: RequestBody,
    val listPaket: RequestBody
) {
    data class Builder(
        private var shipmentId: String = "",
        private var containerId: String = "",
        private var listPaket: List<PaketPicked> = listOf()
    ) {
        /**
         * Each setter returns the same builder so calls chain; calling one again overwrites the
         * earlier value.
         */
        fun setShipment(id: String): Builder {
            shipmentId = id
            return this
        }

        fun setContainer(id: String): Builder {
            containerId = id
            return this
        }

        fun collectPaket(list: List<PaketPicked>): Builder {
            listPaket = list
            return this
        }

        // Only the codes of the picked parcels are sent, as a JSON array
        fun build(): PODCustomerData {
            // With no parcels collected, forSend is an empty list and that empty list is what gets
            // converted.
            val forSend = listPaket.map { it.metadata.code }
            val result = LibraryApi.shared.convertToJson(forSend)
            return PODCustomerData(
                shipmentId.createRequestBody(),
                containerId.createRequestBody(),
                result.createRequestBody()
            )
        }
    }
}
