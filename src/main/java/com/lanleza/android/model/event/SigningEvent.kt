/*
 * Holds a nullable signing path value and a signing name, which are repeated in two nested data
 * classes.
 */
package com.lanleza.android.model.event

class SigningEvent{
    var signingPathValue: String? = ""
    var signingName: String = ""

    data class Parcel(
            var signingPathValue: String? = "",
            var signingName: String = ""
    )

    data class Transport(
            var signingPathValue: String? = "",
            var signingName: String = ""
    )
}
