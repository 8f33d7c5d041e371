/*
 * Holds one scanned item for a list row and copies its code into the code Box whenever
 * updateContainer assigns a new item.
 */
package com.lanleza.android.modules.ScanCamera

import com.lanleza.android.modules.ScanCamera.ExampleDataModel.Item
import com.lanleza.android.viewModels.Box
import kotlin.properties.Delegates

class ExampleItemScanViewModel {

    /**
     * The observer runs only on assignment and not for the initial Item(), so code keeps its empty
     * value until the first updateContainer call.
     */
    private var container : ExampleDataModel.Item by Delegates.observable(Item()) { _, _, newValue ->
        code.value = newValue.code
    }

    var id : Box<String> = Box("")
    var code : Box<String> = Box("")
    var warningMessage : Box<String> = Box("")

    fun updateContainer(container: Item){
        this.container = container
    }

    fun getDataContainer(): Item {
        return this.container
    }

}
