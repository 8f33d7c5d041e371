/*
 * Enumerates the three size axes plus weight as the kinds of package dimension.
 */
package com.lanleza.android.cores.packageShipment

enum class DimensionType {
    WIDTH, LENGTH, HEIGHT, WEIGHT
}
