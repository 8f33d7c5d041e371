/*
 * Callback that lets a popup tell its owner that the dismiss button was tapped.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

interface BarcodePopupDelegate {
    fun onDismissButtonTapped()
}
