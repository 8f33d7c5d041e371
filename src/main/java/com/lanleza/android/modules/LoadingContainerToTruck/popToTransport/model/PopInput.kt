/*
 * Mutable holder for one photo path, two signing photo paths and two signees' names and phones,
 * all empty by default.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model

data class PopInput(
    var photoPath : String = "",
    var signingPhotoPath1 : String = "",
    var signingPhotoPath2 : String = "",
    var signeeName1 : String = "",
    var signeePhone1 : String = "",
    var signeeName2 : String = "",
    var signeePhone2 : String = ""
)
