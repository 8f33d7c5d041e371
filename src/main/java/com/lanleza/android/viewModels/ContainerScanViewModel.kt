/*
 * Splits a ContainerItemScan into three observable Boxes, so a bound view sees id, code and
 * warning changes each time updateContainer replaces the scan.
 */
package com.lanleza.android.viewModels

import com.lanleza.android.model.ContainerItemScan

import kotlin.properties.Delegates

class ContainerScanViewModel(initialContainerScan: ContainerItemScan = ContainerItemScan()) {
    /**
     * The boxes start empty rather than taking values from initialContainerScan, because this
     * observer runs only on later assignments.
     */
    private var container:ContainerItemScan by Delegates.observable(initialContainerScan){ _,_,scan->
        id.value = scan.`_id`
        code.value = scan.`_code`
        warningMessage.value = scan.warningMessage
    }

    var id : Box<String> = Box("")
    var code : Box<String> = Box("")
    var warningMessage : Box<String> = Box("")


    fun updateContainer(container: ContainerItemScan){
        this.container = container
    }

    fun getDataContainer():ContainerItemScan{
        return container
    }
}
