/*
 * Holds one unique flight number record with its date, schedule, destination city, status and
 * containers. Every field is nullable and has a default, so an instance can be built with no
 * arguments. The strings default to empty and containers default to an empty list, so they are
 * null only when null is set explicitly.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.model

import com.lanleza.android.model.FlightNumberVM

class UniqueFlightNumberRequest  {
    class Response {

        data class Ufn(
                var id: String? = "",
                var code: String? = "",
                var date: String? = "",
                var shipmentTransport: String? = "",
                var shipmentTransportId: String? = "",
                var scheduleId: String? = "",
                var scheduleHour: String? = "",
                var destinationCityId: String? = "",
                var destinationCity: String? = "",
                var status: String? = "",
                var containers: List<FlightNumberVM.ContainerItem>? = emptyList()
        )
    }
}
