/*
 * Declares one callback that hands a PopInput to whoever implements it.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.popToTransport

import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput

interface PopProtocol {
    fun dispatchPopInputData(input: PopInput)
}
