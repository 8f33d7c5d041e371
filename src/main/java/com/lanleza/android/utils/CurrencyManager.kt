/*
 * Formats an amount as rupiah text, grouping thousands with dots through bigNumber.
 */
package com.lanleza.android.utils

import com.lanleza.android.utils.extension.bigNumber

object CurrencyManager {
    /**
     * For example 150000.0 gives "Rp. 150.000".
     */
    fun formatRupiah(amount: Double): String = "Rp. ${bigNumber(amount)}"
}
