/*
 * Shows the outcome of a scan-up request by loading ScanUpResultView with the ScanUpData parcelled
 * under "data" in the launching intent. Without extras, it shows an invalid-data toast and
 * finishes.
 */
package com.lanleza.android.modules.scanUp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.utils.extension.stringGet

import org.jetbrains.anko.toast

class ScanUpResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_up)
        intent.extras?.let {
            val data = it.getParcelable<ScanUpShipmentResponseData.ScanUpData>("data")
            // Added without a back stack entry, so back closes the activity directly.
            supportFragmentManager.beginTransaction()
                .add(R.id.content_layout, ScanUpResultView.newInstance(data!!),
                    ScanUpResultView.TAG
                ).commit()
        } ?: kotlin.run {
            // The toast is queued first, then finish closes the activity, which never had a
            // fragment added.
            toast(stringGet(R.string.message_invalid_data)).also { finish() }
        }
    }
}
