/*
 * Derives a package's volumetric size from its dimensions, rounded up to a whole number.
 */
package com.lanleza.android.cores.formulas

import kotlin.math.ceil

class CalculationFormula {

    private val volumetricDivisor = 4000

    fun getVolumetric(length: Double, width: Double, height: Double) = (length * width * height) / volumetricDivisor

    fun getPackageVolumetricSize(length: Double, width: Double, height: Double): Int {
        val volumetric = getVolumetric(length, width, height)
        // For example, 10×10×10 gives 0.25, which rounds up to 1; a zero or negative volume gives
        // 0.
        return if (volumetric <= 0) 0 else ceil(volumetric).toInt()
    }
}
