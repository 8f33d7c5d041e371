/*
 * Groups the types for creating a transport: the three RequestBody fields sent (origin city,
 * destination city, flight number) and the data returned, holding a code, status, id and container
 * strings.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.model

import okhttp3.RequestBody

class CreateTransportRequest{

    data class CreateTransportParam(
            var cityOrigin: RequestBody,
            var cityDestination: RequestBody,
            var flightNumber: RequestBody
    )

    class Response{
        data class Data(
                var code:String,
                var status:String,
                var id:String,
                var containers: MutableList<String>
        )
    }
}
