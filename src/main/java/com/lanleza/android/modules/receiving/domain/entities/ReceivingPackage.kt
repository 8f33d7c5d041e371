/*
 * Holds mutable form data for one package, with dimensions and weight kept as strings that start
 * empty.
 */
package com.lanleza.android.modules.receiving.domain.entities

open class ReceivingPackage {
    var isSelected: Boolean = false
    var id: String = ""
    var code: String = ""
    var note: String = ""
    var width: String = ""
    var height: String = ""
    var length: String = ""
    var weight: String = ""
}
