package com.lanleza.android

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.lanleza.android.modules.auth.LoginActivity
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.ScanFragment
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PrefHelper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import okhttp3.RequestBody
import okio.Buffer
import java.io.File
import java.time.Duration

/**
 * Base of the job tests: the app under Robolectric with the backend stand-in started in-process
 * and the app's base URL setting pointed at it; the officer's steps the tests share.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server = BackendServer(0).start()
        PrefHelper.baseURL = server.baseUrl
    }

    @After
    fun stopBackend() = server.stop()

    /** Runs the main looper (and its clock) until [done] holds, while requests run on their threads. */
    fun waitUntil(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** The next activity the app started from [from], launched as the system would. */
    fun nextActivity(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Logs in through the login screen, as an officer does; the app then holds the stored user. */
    fun signIn(user: String = "budi", password: String = "budi123") {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.edUname).setText(user)
        login.findViewById<EditText>(R.id.edPassword).setText(password)
        login.findViewById<View>(R.id.loginBtn).performClick()
        waitUntil { LibraryApi.shared.checkExistingUser() }
    }

    /** Location permission granted and GPS on, which the home rows ask for. */
    fun allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    fun grantCamera() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Signs in, allows location and the camera, installs a camera app and taps home row [row]; the screen it opens. */
    fun openHomeRow(row: Int): Activity {
        signIn()
        allowLocation()
        grantCamera()
        installCameraApp()
        val home = launch(HomeActivity::class.java).get()
        val menu = home.findViewById<ViewGroup>(R.id.menu_container)
        waitUntil { menu.childCount == 7 }
        menu.getChildAt(row).performClick()
        return nextActivity(home)
    }

    /** A code read by the camera of the ScanFragment held by [fragments]. */
    fun cameraScan(fragments: FragmentManager, code: String) =
        (fragments.findFragmentByTag(ScanFragment.TAG) as ScanFragment).handleResult(Result(code, null, null, BarcodeFormat.CODE_128))

    /** A code typed into the field of [screen] and sent with its scan button. */
    fun typeCode(screen: View, code: String) {
        screen.findViewById<EditText>(R.id.edInputCode).setText(code)
        screen.findViewById<View>(R.id.scanBtn).performClick()
    }

    fun typeCode(screen: Activity, code: String) = typeCode(screen.window.decorView, code)

    fun FragmentActivity.screen(tag: String): Fragment? =
        supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }

    /** The row at [position], scrolled into view first. */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The alert dialog on top, if one shows (the progress popup is a dialog too, so it is skipped). */
    fun alert(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.press(button: Int = DialogInterface.BUTTON_POSITIVE) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The text a form part sends. */
    fun text(body: RequestBody?) = Buffer().also { body!!.writeTo(it) }.readUtf8()

    /** Taps the signature of [host], signs on the pad of the signing screen and accepts it. */
    fun signOn(host: Activity, signature: View) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signature.performClick()
        val signing = nextActivity(host)
        val pad = signing.findViewById<SignaturePad>(R.id.signaturePad)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 140f)
            .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, x / 2, 0)) }
        signing.findViewById<View>(R.id.acceptBtn).performClick()
        waitUntil { signing.isFinishing }
        // the POT and POD screens take the signature 300 ms after it arrives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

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

    /** A camera app on the device and the media store it saves into. */
    fun installCameraApp() {
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        shadowOf(app.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(cameraApp,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** Taps [preview] of [host]: the camera app saves a picture into the place the app gave it and answers OK. */
    fun takePhoto(host: Activity, preview: View) {
        preview.performClick()
        val capture = shadowOf(host).nextStartedActivityForResult
        val out = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        mediaStore.file(out).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
    }
}
