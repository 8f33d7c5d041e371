/*
 * Wraps a list of scanned containers, empty by default.
 */
package com.lanleza.android.model

data class ContainerScan(
  var containers: List<ContainerItemScan> = listOf()
)
