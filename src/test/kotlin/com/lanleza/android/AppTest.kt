package com.lanleza.android

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import com.lanleza.android.modules.auth.LoginActivity
import com.lanleza.android.utils.LibraryApi
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.lanleza.android.utils.PrefHelper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Base of the job tests: the app under Robolectric with the backend stand-in started in-process
 * and the app's base URL setting pointed at it.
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
}
