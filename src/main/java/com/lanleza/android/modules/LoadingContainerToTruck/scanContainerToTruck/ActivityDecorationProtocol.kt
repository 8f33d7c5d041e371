/*
 * Lets a screen set its host's navigation title and submit-button label.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck

interface ActivityDecorationProtocol {
    fun navBarTitle (text: String)
    fun renameSubmitButtonTitle (title: String)
}
