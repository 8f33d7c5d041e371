/*
 * Plain data holders that pair an id with a code, where each UfnDisplay carries its list of
 * ContainerDisplay entries.
 */
package com.lanleza.android.model.realm

class Ufn {
    data class ContainerDisplay(
        var id: String,
        var code: String
    )


    data class UfnDisplay(
        var id: String = "",
        var code: String = "",
        var containers : List<ContainerDisplay> = emptyList()
    )
}
