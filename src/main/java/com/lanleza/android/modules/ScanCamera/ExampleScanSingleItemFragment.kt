/*
 * Subclass of the single-item scanner base that sets the header title and subtitle after the base
 * view is created, and passes each code reported to didSetCode to shout.
 */
package com.lanleza.android.modules.ScanCamera

import android.os.Bundle
import android.view.View
import com.lanleza.android.utils.shout

class ExampleScanSingleItemFragment: BaseScannerForSingleItem() {

    companion object {
        val TAG: String = ExampleScanSingleItemFragment::class.java.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTextString = "Scan Truk"
        subtitleTextString = "Load to Truck"
    }

    override fun didSetCode(code: String) {
        shout("Result Scan Code", code)
    }

}
