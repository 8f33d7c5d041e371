/*
 * Builds multipart request bodies from a container scan and a ufn id as soon as the object is
 * constructed, so any bodies passed in are replaced.
 */
package com.lanleza.android.model

import com.google.gson.Gson
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.createRequestBody
import okhttp3.RequestBody

data class ContainersValidationFormData (
  var ufnIdStr: String = "",
  var containerScan: ContainerScan = ContainerScan(),
  var containers: RequestBody? = null,
  var ufnId: RequestBody? = null
) {
  // Request bodies are always rebuilt from containerScan and ufnIdStr
  init {
    Sout.log("Container Scan prepare for submit", containerScan)
    // Only the codes are sent; codes "A1" and "B2" become ["A1","B2"]. Bodies are built only here,
    // so later changes to containerScan leave them stale.
    val containersJson = Gson().toJson(
      containerScan.containers.map { it._code }
    )
    Sout.log("json containers", containersJson)
    containers = containersJson.createRequestBody()
    ufnId = ufnIdStr.createRequestBody()
  }
}
