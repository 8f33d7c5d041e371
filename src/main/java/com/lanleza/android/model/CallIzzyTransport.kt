/*
 * Holds the code, container list, id and status of one transport call.
 */
package com.lanleza.android.model

class CallIzzyTransport {

    data class Data (
        val code: String,
        val containers: List<String>,
        val id: Int,
        val status: String
    )

}
