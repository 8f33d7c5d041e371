package com.lanleza.android.pot

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.POT.BasePotTransportScreen
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.ScanFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps shared by the loading and unloading job tests: Home rows 3/4, the task screen and its parts. */
abstract class PotTest : AppTest() {

    /** The device's media store, where the camera app saves the photo the app asked for. */
    class MediaStoreStandIn : ContentProvider() {
        private var next = 0L
        fun file(uri: Uri) = File(context!!.cacheDir, "camera-${uri.lastPathSegment}.jpg")
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, ++next)
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file(uri).path)) }
        override fun getType(uri: Uri) = "image/jpeg"
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    }

    private lateinit var mediaStore: MediaStoreStandIn
    val cameraApp = ComponentName("camera.app", "camera.app.Capture")

    /** Signed in, location allowed, camera and storage granted, a camera app installed; Home row [row] tapped. */
    fun openHomeRow(row: Int): FragmentActivity {
        signIn()
        allowLocation()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        shadowOf(app.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(cameraApp,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val home = launch(HomeActivity::class.java).get()
        waitUntil { home.findViewById<ViewGroup>(R.id.menu_container).childCount == 7 }
        home.findViewById<ViewGroup>(R.id.menu_container).getChildAt(row).performClick()
        return nextActivity(home) as FragmentActivity
    }

    fun FragmentActivity.fragment(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Taps a row of the task screen: 0 UFN, 1 truck, 2 containers. */
    fun BasePotTransportScreen.tapRow(index: Int) =
        requireView().findViewById<ViewGroup>(R.id.top_item_container).getChildAt(index).performClick()

    fun BasePotTransportScreen.rowValue(index: Int): String =
        requireView().findViewById<ViewGroup>(R.id.top_item_container).getChildAt(index).findViewById<TextView>(R.id.txValue).text.toString()

    fun BasePotTransportScreen.badge(): String =
        requireView().findViewById<ViewGroup>(R.id.top_item_container).getChildAt(2).findViewById<TextView>(R.id.tx_badge_counter).text.toString()

    /** The view holding [text] in a TextView of id [id], walking up to the row that has [buttonId]. */
    fun rowButton(root: View, id: Int, text: String, buttonId: Int): View {
        val label = all(root).first { it.id == id && (it as TextView).text.toString() == text }
        var row: View = label
        while (row.findViewById<View>(buttonId) == null) row = row.parent as View
        return row.findViewById(buttonId)
    }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** Row 2 opens the container scanner of the task. */
    fun openContainerScanner(pot: Activity, screen: BasePotTransportScreen): FragmentActivity {
        screen.tapRow(2)
        return nextActivity(pot) as FragmentActivity
    }

    /** Each code read by the camera scanner of the container screen [tag], until its row shows. */
    fun scanContainers(scanner: FragmentActivity, tag: String, vararg codes: String) {
        val scanFragment = scanner.fragment(tag)!!.childFragmentManager.findFragmentByTag(ScanFragment.TAG) as ScanFragment
        codes.forEach { code ->
            scanFragment.handleResult(Result(code, null, null, BarcodeFormat.CODE_128))
            waitUntil { all(scanner.window.decorView).any { it.id == R.id.container_name_tx && it.isShown && (it as TextView).text == code } }
        }
    }

    /** Row 1 opens the truck scanner; the truck's code is typed there. */
    fun scanTruck(pot: Activity, screen: BasePotTransportScreen, code: String) {
        screen.tapRow(1)
        val truck = nextActivity(pot)
        truck.findViewById<EditText>(R.id.edInputCode).setText(code)
        truck.findViewById<View>(R.id.scanBtn).performClick()
        waitUntil { truck.isFinishing }
    }

    /** Takes the photo: the camera app saves a picture into the place the app gave it and answers OK. */
    fun takePhoto(pot: Activity, screen: BasePotTransportScreen) {
        screen.requireView().findViewById<View>(R.id.photoPreview).performClick()
        val capture = shadowOf(pot).nextStartedActivityForResult
        val out = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        mediaStore.file(out).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(pot).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        waitUntil { screen.getUpdatedPhotoPath().isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    /** Taps a signature preview, draws a stroke on the pad and accepts. */
    fun sign(pot: Activity, screen: BasePotTransportScreen, previewId: Int) {
        screen.requireView().findViewById<View>(previewId).performClick()
        val signing = nextActivity(pot)
        val pad = signing.findViewById<SignaturePad>(R.id.signaturePad)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 150f)
            .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, x / 2, 0)) }
        signing.findViewById<View>(R.id.acceptBtn).performClick()
        waitUntil { signing.isFinishing }
        // The pad's file is named to the second; a person takes longer than that between two signatures.
        Thread.sleep(1100)
    }

    fun previewShown(screen: BasePotTransportScreen, id: Int) =
        screen.requireView().findViewById<com.facebook.drawee.view.SimpleDraweeView>(id).hasController()

    /** Presses a button of the dialog on top. */
    fun pressDialog(which: Int) {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialogMessage(): String =
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
}
