/*
 * Holds the package being edited and reports changes to the page through two callback properties.
 * Each assignment of paket, through updatePackage, recomputes the volumetric size from the length,
 * width and height strings and pushes it as text to volumetricSize. The input handlers change the
 * current package in place and then reassign it, because the observer fires only on assignment.
 * save sets a flag whose observer calls backToPrevious with true.
 */
package com.lanleza.android.modules.receiving.presentation.page_logic

import com.lanleza.android.cores.formulas.CalculationFormula
import com.lanleza.android.cores.packageShipment.DimensionType
import com.lanleza.android.cores.presentation.BaseViewModelLawaran
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.utils.shout
import kotlin.properties.Delegates

class PackageEditPageViewModel : BaseViewModelLawaran(){

    private val packageFormula = CalculationFormula()

    private var paket: PackageVM.PackageShipment by Delegates.observable(PackageVM.PackageShipment()) { _, _, it ->
        shout("updated note", it.note)
        _volumetricSize = volumetric.toString()
    }

    var backToPrevious: ((Boolean) -> Unit)? = null
    /**
     * Delegates.observable calls the observer on every set, so a second save call invokes
     * backToPrevious again.
     */
    private var _backToPrevious: Boolean by Delegates.observable(false) { _, _, it ->
        backToPrevious?.invoke(it)
    }

    var volumetricSize: ((String) -> Unit)? = null
    private var _volumetricSize: String by Delegates.observable("") { _, _, it ->
        volumetricSize?.invoke(it)
    }

    fun updatePackage(paket: PackageVM.PackageShipment) {
        this.paket = paket
    }

    val paketEvent: Events.EditPackageShipment
        get() = Events.EditPackageShipment(this.paket)

    /**
     * A dimension still being typed that is no number yet, such as ".", counts as 0.
     */
    val volumetric: Int
        get(){
            return packageFormula.getPackageVolumetricSize(paket.length.toDoubleOrNull() ?: 0.0, paket.width.toDoubleOrNull() ?: 0.0, paket.height.toDoubleOrNull() ?: 0.0)
        }

    fun updateNote(note: String){
        paket.note = note
        // Reassigning the same object is what makes the observer recompute and publish the
        // volumetric size.
        updatePackage(paket)
    }
    fun handleInputNumber(inputText: String, type: DimensionType){
        var inputValue = inputText
        if(inputText.isEmpty()){
            // A cleared field is stored as "0" rather than left empty.
            inputValue = "0"
        }
        when(type){
            DimensionType.LENGTH -> paket.length = inputValue
            DimensionType.WIDTH -> paket.width = inputValue
            DimensionType.HEIGHT -> paket.height = inputValue
            DimensionType.WEIGHT -> paket.weight = inputValue
        }

        updatePackage(paket)

        // Reads the freshly recomputed volume for logging.
        shout("volumetrik size", volumetric)

    }

    fun save() {
        _backToPrevious = true
    }
}
