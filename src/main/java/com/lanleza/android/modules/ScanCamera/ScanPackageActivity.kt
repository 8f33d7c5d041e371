/*
 * Host activity that shows the multi-item scan fragment in fragment_container_layout. It also
 * turns on development mode in PrefHelper and, on KitKat and later, lets the window draw without
 * layout limits under the system bars.
 */
package com.lanleza.android.modules.ScanCamera

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.lanleza.android.R
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PrefHelper

class ScanPackageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_package)
        PrefHelper.developmentMode = Const.DevMode.ENABLE

        //kitkat (4.4) and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        val fragment = ExampleScanItemsForMultipleItemsFragment()
        // The tag lookup stops a second copy from being added when the activity is recreated and
        // the fragment manager has already restored the existing fragment.
        if (supportFragmentManager.findFragmentByTag(ExampleScanItemsForMultipleItemsFragment.TAG) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container_layout, fragment, ExampleScanItemsForMultipleItemsFragment.TAG).commit()
        }

    }

}
