package com.lanleza.android.scan

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.ScanFragment
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Steps shared by the scan screen tests: the officer's taps and the scanner's results.

fun AppTest.grantCamera() = shadowOf(app).grantPermissions(
    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Signs in, allows location and the camera, and taps home row [row]; the screen it opens. */
fun AppTest.openHomeRow(row: Int): Activity {
    signIn()
    allowLocation()
    grantCamera()
    val home = launch(HomeActivity::class.java).get()
    val menu = home.findViewById<LinearLayout>(R.id.menu_container)
    waitUntil { menu.childCount == 7 }
    menu.getChildAt(row).performClick()
    return nextActivity(home)
}

/** A barcode read by the camera of the ScanFragment held by [fragments]. */
fun cameraReads(fragments: FragmentManager, code: String) =
    (fragments.findFragmentByTag(ScanFragment.TAG) as ZXingScannerView.ResultHandler)
        .handleResult(Result(code, null, null, BarcodeFormat.CODE_128))

/** A code typed into the field of [screen] and sent with the scan button. */
fun typeCode(screen: View, code: String) {
    screen.findViewById<EditText>(R.id.edInputCode).setText(code)
    screen.findViewById<View>(R.id.scanBtn).performClick()
}

fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()
