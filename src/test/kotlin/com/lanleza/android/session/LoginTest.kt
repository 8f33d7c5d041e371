/*
 * Tests the login screen end to end against the backend held in server. Each test launches
 * LoginActivity through openLogin, fills the two fields with type, and checks the result on the
 * screen, in the stored preferences and in server.store. The @Before step fixes ANDROID_ID, so
 * every device id assertion compares against that one value. The logo has two hidden uses: eight
 * taps open the base URL dialog, which urlDialog reads, and a long press fills test credentials.
 */
package com.lanleza.android.session

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import backend.BackendServer
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.model.UserParsel
import com.lanleza.android.modules.auth.LoginActivity
import com.lanleza.android.modules.baseUrl.UrlDialog
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    /**
     * Assigned only by openLogin, so each test calls it before touching button, logo or the
     * dialogs; the long-press test assigns it a second time with a new launch.
     */
    private lateinit var login: LoginActivity
    /**
     * These getters look the views up on every access, so after openLogin replaces login they
     * refer to the new activity and never keep views of the first one.
     */
    private val button get() = login.findViewById<Button>(R.id.loginBtn)
    private val logo get() = login.findViewById<View>(R.id.button_logo)

    /**
     * Runs before each test so the login stores this known ANDROID_ID; the tests expect it back
     * both in PrefHelper.deviceId and in the saved user's identifier.
     */
    @Before
    fun androidId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-7f3a")
    }

    /**
     * With phoneState true, READ_PHONE_STATE is granted before launch. Passing false launches
     * without it, and the activity then shows its permission message at once.
     */
    private fun openLogin(phoneState: Boolean = true) {
        if (phoneState) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        login = launch(LoginActivity::class.java).get()
    }

    private fun type(user: String, password: String) {
        login.findViewById<EditText>(R.id.edUname).setText(user)
        login.findViewById<EditText>(R.id.edPassword).setText(password)
    }

    /**
     * Casts the most recent dialog; the cast fails, and the test with it, when no dialog has been
     * shown yet or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun urlDialog(): View? {
        // Idling the main looper first lets pending fragment transactions run, so a dialog just
        // opened or dismissed by a click is seen in its new state.
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the dialog's root view only when the fragment exists and its dialog is showing,
        // otherwise null; the tests use null to mean the dialog is closed.
        return (login.supportFragmentManager.findFragmentByTag(UrlDialog.getTAG()) as DialogFragment?)
            ?.takeIf { it.dialog?.isShowing == true }?.requireView()
    }

    private fun openUrlDialog(): View {
        // Seven taps are not enough, as the URL dialog test checks, so exactly eight are made; the
        // !! below fails the test if the dialog did not open.
        repeat(8) { logo.performClick() }
        return urlDialog()!!
    }

    @Test
    fun loginWithBothFieldsStoresTheUserAndOpensHome() {
        openLogin()
        // The button starts disabled and stays so until both fields hold text: a user name alone
        // is not enough.
        assertFalse(button.isEnabled)
        type("budi", "")
        assertFalse(button.isEnabled)
        type("budi", "budi123")
        assertTrue(button.isEnabled)
        button.performClick()
        // The activity finishes after starting HomeActivity, so finishing is the signal that the
        // asynchronous login has completed.
        waitUntil { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val user = UserParsel.instance.loadUserData()!!
        assertEquals("Budi Santoso", user.name)
        // The access token saved on the device must be one the backend issued for this user name.
        assertEquals("budi", server.store.officerFor(user.accessToken)!!.username)
        assertEquals("android-7f3a", PrefHelper.deviceId)
        assertEquals("android-7f3a", user.identifier)
    }

    @Test
    fun wrongPasswordShowsTheServersRefusal() {
        openLogin()
        type("budi", "salah")
        button.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The text comes from the server's refusal and is shown unchanged.
        assertEquals("Username atau password salah", dialog().message())
        // No user is saved, the activity stays open and the button is enabled again, so the user
        // can retry.
        assertFalse(LibraryApi.shared.checkExistingUser())
        assertFalse(login.isFinishing)
        assertTrue(button.isEnabled)
    }

    @Test
    fun withoutPhoneStateTheLoginAsksForItFirst() {
        openLogin(phoneState = false)
        // Without the permission the message appears as soon as the activity opens; here the
        // positive button only dismisses it.
        assertEquals(login.getString(R.string.permisson_message), dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        type("budi", "budi123")
        button.performClick()
        // Idling lets any request posted by the click run before the session store is checked. The
        // click must be refused and the same message shown again.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.store.sessions.isEmpty())
        assertEquals(login.getString(R.string.permisson_message), dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The second positive click asks for the permission; the request uses code 11 and must
        // include READ_PHONE_STATE.
        val asked = shadowOf(login).lastRequestedPermission
        assertEquals(11, asked.requestCode)
        assertTrue(Manifest.permission.READ_PHONE_STATE in asked.requestedPermissions)

        // The test grants the permissions itself and then delivers the result, with one
        // PERMISSION_GRANTED entry per requested permission so both arrays have the same size;
        // only after that does the next click log in.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        login.onRequestPermissionsResult(11, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        button.performClick()
        waitUntil { login.isFinishing }
        assertEquals("android-7f3a", PrefHelper.deviceId)
        assertEquals("android-7f3a", UserParsel.instance.loadUserData()!!.identifier)
    }

    @Test
    fun eightTapsOnTheLogoOpenTheUrlDialogAndATypedUrlServesTheNextRequest() {
        // A second backend, stopped in finally so it does not outlive the test when an assertion
        // fails.
        val other = BackendServer(0).start()
        try {
            openLogin()
            repeat(7) { logo.performClick() }
            assertNull(urlDialog())
            logo.performClick()
            val dialog = urlDialog()!!
            val url = dialog.findViewById<EditText>(R.id.ed_url)
            // The field starts out holding the base URL currently in use, which is the default
            // server's.
            assertEquals(server.baseUrl, url.text.toString())
            url.setText(other.baseUrl)
            dialog.findViewById<View>(R.id.save_button).performClick()
            assertNull(urlDialog())
            // Saving closes the dialog and stores the typed URL. The login below must reach only
            // the second server: one session there and none on the default one.
            assertEquals(other.baseUrl, PrefHelper.baseURL)

            type("budi", "budi123")
            button.performClick()
            waitUntil { login.isFinishing }
            assertEquals(1, other.store.sessions.size)
            assertTrue(server.store.sessions.isEmpty())
        } finally {
            other.stop()
        }
    }

    @Test
    fun liveAndDevPicksAreSavedAndCloseKeepsTheUrl() {
        // Fixed values that the two radio buttons are expected to put into the field.
        val live = "https://api.live.example/v1/"
        val dev = "http://api.staging.example/v1/"
        openLogin()
        var dialog = openUrlDialog()
        dialog.findViewById<RadioButton>(R.id.radio_live_url).performClick()
        assertEquals(live, dialog.findViewById<EditText>(R.id.ed_url).text.toString())
        dialog.findViewById<View>(R.id.save_button).performClick()
        assertEquals(live, PrefHelper.baseURL)

        dialog = openUrlDialog()
        // When reopened, the dialog shows the live choice that was saved.
        assertTrue(dialog.findViewById<RadioButton>(R.id.radio_live_url).isChecked)
        dialog.findViewById<RadioButton>(R.id.radio_dev_url).performClick()
        dialog.findViewById<View>(R.id.save_button).performClick()
        assertEquals(dev, PrefHelper.baseURL)

        dialog = openUrlDialog()
        dialog.findViewById<RadioButton>(R.id.radio_live_url).performClick()
        // Close dismisses the dialog without saving, so the live pick made just before is dropped
        // and the dev URL stays stored.
        dialog.findViewById<View>(R.id.closeBtn).performClick()
        assertNull(urlDialog())
        assertEquals(dev, PrefHelper.baseURL)
    }

    @Test
    fun longPressOnTheLogoFillsTestCredentialsInDevelopmentBuildsOnly() {
        // Precondition: the test setup starts in development mode.
        assertTrue(PrefHelper.isDevelopment)
        openLogin()
        logo.performLongClick()
        assertEquals("dev_user", login.findViewById<EditText>(R.id.edUname).text.toString())
        assertTrue(login.findViewById<EditText>(R.id.edPassword).text.isNotEmpty())
        assertTrue(button.isEnabled)

        // Once developmentMode is set to 0, a fresh login screen ignores the long press: the
        // fields stay empty and the button stays disabled.
        PrefHelper.developmentMode = 0
        openLogin()
        logo.performLongClick()
        assertEquals("", login.findViewById<EditText>(R.id.edUname).text.toString())
        assertFalse(button.isEnabled)
    }
}
