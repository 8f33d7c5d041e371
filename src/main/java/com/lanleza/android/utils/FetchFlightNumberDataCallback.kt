/*
 * Maps response.data through the shared FlightNumberVM.instance.mapFlightNumberData and passes the
 * resulting RouteItemCheck list to the completion.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.FlightNumberVM

import java.util.ArrayList

class FetchFlightNumberDataCallback(private val completion: (java.util.ArrayList<FlightNumberVM.RouteItemCheck>) -> Unit?): (FlightNumberVM.FlightNumberResponse) -> Unit {
    override fun invoke(response: FlightNumberVM.FlightNumberResponse) {
        completion(FlightNumberVM.instance.mapFlightNumberData(response.data))
    }
}
