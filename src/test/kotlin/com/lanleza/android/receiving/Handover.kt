package com.lanleza.android.receiving

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.ScanFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// What the receiving, payment and delivery tests share: home rows, typed and camera codes, alerts, signing.

/** Signs in, allows location, taps home row [row] and launches the screen it opens. */
fun AppTest.openHomeRow(row: Int): Activity {
    signIn()
    allowLocation()
    val home = launch(HomeActivity::class.java).get()
    home.findViewById<LinearLayout>(R.id.menu_container).getChildAt(row).performClick()
    return nextActivity(home)
}

/** Types a code into a scan screen's field and taps its scan button. */
fun typeCode(activity: Activity, code: String) {
    activity.findViewById<EditText>(R.id.edInputCode).setText(code)
    activity.findViewById<View>(R.id.scanBtn).performClick()
}

/** A code read by the camera of the scanner held by [host]. */
fun cameraScan(host: Fragment, code: String) =
    (host.childFragmentManager.findFragmentByTag(ScanFragment.TAG) as ScanFragment)
        .handleResult(Result(code, null, null, BarcodeFormat.CODE_128))

fun FragmentActivity.screen(tag: String): Fragment? =
    supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }

fun alert(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.press(button: Int) {
    getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** The row at [position], scrolled into view first. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the signature of [host], signs on the pad of the signing screen and accepts it. */
fun AppTest.signOn(host: Activity, signature: View) {
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    signature.performClick()
    val signing = nextActivity(host)
    val pad = signing.findViewById<SignaturePad>(R.id.signaturePad)
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 140f)
        .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0)) }
    signing.findViewById<View>(R.id.acceptBtn).performClick()
    waitUntil { signing.isFinishing }
    // the POT and POD screens take the signature 300 ms after it arrives
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}
