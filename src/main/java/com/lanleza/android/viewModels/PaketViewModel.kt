package com.lanleza.android.viewModels

import com.lanleza.android.model.Paket
import com.lanleza.android.model.PaketPicked
import kotlin.properties.Delegates

class PaketViewModel(initialPaket: PaketPicked = PaketPicked(Paket(), false, "", false)) {

    /**
     * Delegates.observable does not fire for initialPaket, so the Boxes stay empty until the first
     * updatePaket call.
     */
    private var paket: PaketPicked by Delegates.observable(initialPaket) { p, o, n ->
        code.value = n.metadata.code
        width.value = n.metadata.width
        height.value = n.metadata.height
        length.value = n.metadata.length
        weight.value = n.metadata.weight
        warningMessage.value = n.warningMessage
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
