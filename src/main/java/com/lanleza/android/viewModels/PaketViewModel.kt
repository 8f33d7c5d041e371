/*
 * Exposes one picked package's code, dimensions, weight and warning as separate Box values. Each
 * updatePaket copies these fields in through the observer. The constructor's package is never
 * copied, so the Boxes stay empty until the first update.
 */
package com.lanleza.android.viewModels

import com.lanleza.android.model.Paket
import com.lanleza.android.model.PaketPicked
import kotlin.properties.Delegates

class PaketViewModel(initialPaket: PaketPicked = PaketPicked(Paket(), false, "", false)) {

    private var paket: PaketPicked by Delegates.observable(initialPaket) { _, _, picked ->
        code.value = picked.metadata.code
        width.value = picked.metadata.width
        height.value = picked.metadata.height
        length.value = picked.metadata.length
        weight.value = picked.metadata.weight
        warningMessage.value = picked.warningMessage
    }

    // value
    var code = Box("")
    var width = Box("")
    var height = Box("")
    var length = Box("")
    var weight = Box("")
    var warningMessage = Box("")

    // update paket
    fun updatePaket(paket: PaketPicked) {
        this.paket = paket
    }

    // get paket data
    fun getDataPaket(): PaketPicked = paket

}
