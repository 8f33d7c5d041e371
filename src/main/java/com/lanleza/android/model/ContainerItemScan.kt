/*
 * Holds one scanned container's id, code and an optional warning message.
 */
package com.lanleza.android.model

data class ContainerItemScan(
  var _id: String = "",
  var _code: String = "",
  var hasWarning: Boolean = false,
  var warningMessage: String = ""
)
