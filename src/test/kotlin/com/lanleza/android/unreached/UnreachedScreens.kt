package com.lanleza.android.unreached

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import com.github.gcacace.signaturepad.views.SignaturePad
import com.lanleza.android.AppTest
import com.lanleza.android.R
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.junit.After
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.lanleza.android.modules.view.ScanFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Shared steps of the tests of the screens no home row reaches. */
abstract class UnreachedTest : AppTest() {
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Launches as [launch] does; the screen is closed after the test, so its bus subscriptions end with it. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        launch(cls, intent).also { opened.add(it) }.get()

    /** The activity [from] started, launched as the system would, closed after the test. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Signs in; the home screen the login opens is not part of these jobs. */
    fun login() {
        signIn()
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    @After
    fun closeScreens() = opened.asReversed().forEach { it.pause().stop().destroy() }
}

/** The media store row the camera app writes its photo behind, as the device keeps it. */
class CameraRows : ContentProvider() {
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "1")
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(photo)) }
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object { var photo = "" }
}

/** The camera is a device: the code arrives through the scanner's result handler. */
internal fun scan(fm: FragmentManager, code: String) =
    (fm.findFragmentByTag(ScanFragment.TAG) as ScanFragment).handleResult(Result(code, null, null, BarcodeFormat.CODE_128))

/** The code typed into the field, then the scan button. */
internal fun Activity.type(code: String, field: Int, button: Int) {
    findViewById<EditText>(field).setText(code)
    findViewById<View>(button).performClick()
}

internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** The alert dialog on top, if one shows (the progress popup is a dialog too, so it is skipped). */
internal fun alert(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

internal fun answer(button: Int = DialogInterface.BUTTON_POSITIVE) {
    alert()!!.getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun toast(): String? = ShadowToast.getTextOfLatestToast()

internal fun RecyclerView.rows(): Int = adapter?.itemCount ?: 0

/** Lays the list out, then taps the child view with [id] (or the row itself) in row [position]. */
internal fun RecyclerView.tapRow(position: Int, id: Int = View.NO_ID) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
}

/** The hand-over form of the older wizards: names and phones typed, a photo from the camera app, two signatures. */
internal fun UnreachedTest.fillHandOver(act: Activity, first: Pair<String, String>, second: Pair<String, String>) {
    act.findViewById<EditText>(R.id.ed_name_parcel).setText(first.first)
    act.findViewById<EditText>(R.id.ed_phone_parcel).setText(first.second)
    act.findViewById<EditText>(R.id.ed_name_transport).setText(second.first)
    act.findViewById<EditText>(R.id.ed_phone_transport).setText(second.second)

    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    Robolectric.setupContentProvider(CameraRows::class.java, MediaStore.AUTHORITY)
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" } })
    act.tap(R.id.photoPreview)
    val capture = shadowOf(act).nextStartedActivityForResult.intent
    // The camera app writes the photo behind the content row it was handed.
    val photo = File(app.cacheDir, "photo-${System.nanoTime()}.jpg")
    photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    CameraRows.photo = photo.path
    shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null)

    for (preview in listOf(R.id.signPreviewParcel, R.id.signPreviewTransport)) {
        act.tap(preview)
        val signing = next(act)
        val pad = signing.findViewById<SignaturePad>(R.id.signaturePad)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 30L, action, 10f + i * 40, 10f + i * 25, 0))
        }
        signing.tap(R.id.acceptBtn)
        waitUntil { signing.isFinishing }
    }
    waitUntil { true }
}
