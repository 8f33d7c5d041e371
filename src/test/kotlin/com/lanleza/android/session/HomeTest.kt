/*
 * Checks the home screen after login. It covers the officer line and version, the seven menu rows
 * with their draft badges, the location gate before a row opens its screen, pressing back twice to
 * exit, the version popup, the offline banner, logout, and how a 401 ends the session. openHome
 * signs in, optionally allows location, runs a hook, launches home and drops the earlier
 * started-activity records, so each test sees only what home starts. Waits either idle the main
 * looper or, in settle, also sleep in real time so replies from other threads can arrive.
 */
package com.lanleza.android.session

import android.Manifest
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.model.Entity.PotTask
import com.lanleza.android.model.PotType
import com.lanleza.android.model.UserParsel
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.ScanDown.ScanDownActivity
import com.lanleza.android.modules.auth.LoginActivity
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.SplashActivity
import com.lanleza.android.repositories.PotTaskRepositorySharedPreference
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.subjects.PublishSubject
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.time.Duration

class HomeTest : AppTest() {
    /**
     * The menu rows are the direct children of this container, at indexes 0 to 6.
     */
    private fun rows(home: HomeActivity) = home.findViewById<LinearLayout>(R.id.menu_container)
    /** The app's own latest dialog (Play services, missing under Robolectric, adds one of its own at start). */
    private fun dialog(): AlertDialog? = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog } as AlertDialog?
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Home as the officer reaches it after logging in; the activities started so far are dropped. */
    private fun openHome(location: Boolean = true, beforeLaunch: () -> Unit = {}): ActivityController<HomeActivity> {
        signIn()
        if (location) allowLocation()
        // The hook runs after sign-in but before home is created, so it can change state that home
        // reads at start.
        beforeLaunch()
        // Clearing the application's record of started activities drops anything queued by sign-in
        // and launch.
        return launch(HomeActivity::class.java).also { shadowOf(app).clearNextStartedActivities() }
    }

    /** Waits long enough for a request to the in-process stand-in to come back. */
    private fun settle() = repeat(10) { idle(100); Thread.sleep(50) }

    @Test
    fun homeShowsTheOfficerTheVersionTheSevenRowsAndTheDraftCounts() {
        // The drafts are stored before home opens: two loading and one unloading, which become the
        // badge counts 2 and 1 on rows 3 and 4.
        PotTaskRepositorySharedPreference().apply {
            storeDraft(PotTask(id = "1", type = PotType.LOADING.type))
            storeDraft(PotTask(id = "2", type = PotType.LOADING.type))
            storeDraft(PotTask(id = "3", type = PotType.UNLOADING.type))
        }
        val home = openHome().get()
        assertEquals("Officer Budi Santoso\nbudi", home.findViewById<TextView>(R.id.txUser).text.toString())
        assertTrue(home.findViewById<TextView>(R.id.tx_vcode_app).text.startsWith("version 1.0"))

        val titles = listOf(R.string.str_weight_validation, R.string.str_scan_up, R.string.str_scan_up_as_container,
            R.string.str_load_to_truck, R.string.str_unloading, R.string.str_scan_down, R.string.str_pod_customer)
        val rows = rows(home)
        assertEquals(7, rows.childCount)
        titles.forEachIndexed { i, title ->
            val id = when (i) { 1 -> R.id.txTitleSpecial2; 2 -> R.id.txTitleSpecial1; else -> R.id.txTitle }
            assertEquals(home.getString(title), rows.getChildAt(i).findViewById<TextView>(id).text.toString())
        }
        val badge = { i: Int -> rows.getChildAt(i).findViewById<TextView>(R.id.tx_badge_counter) }
        // Row 0 has no drafts, so its badge stays hidden.
        assertEquals(View.GONE, badge(0).visibility)
        assertEquals(View.VISIBLE, badge(3).visibility)
        assertEquals("2", badge(3).text.toString())
        assertEquals(View.VISIBLE, badge(4).visibility)
        assertEquals("1", badge(4).text.toString())
    }

    @Test
    fun aRowOpensItsScreenOnlyWithLocationAllowedAndGpsOn() {
        // Three states in turn: with no location permission the permission prompt shows, with
        // permission but GPS off the GPS prompt shows, and only with both allowed does row 5 start
        // ScanDownActivity; nothing starts in the first two states.
        val home = openHome(location = false).get()
        rows(home).getChildAt(5).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(home.getString(R.string.permission_location_prompt), dialog()!!.message())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        rows(home).getChildAt(5).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(home.getString(R.string.message_gps_activation), dialog()!!.message())

        allowLocation()
        rows(home).getChildAt(5).performClick()
        assertEquals(ScanDownActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Opening a row also writes a row-specific value to pop_pod_task_status, and rows 5 and 3
        // write different values.
        assertEquals(344, PrefHelper.pop_pod_task_status)
        rows(home).getChildAt(3).performClick()
        assertEquals(PotTransportActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals(343, PrefHelper.pop_pod_task_status)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesHome() {
        val home = openHome().get()
        // The first back only shows the exit toast.
        home.onBackPressed()
        assertEquals(home.getString(R.string.message_exit_prompt), ShadowToast.getTextOfLatestToast())
        // 2100 ms passes the two-second window, so the next back counts as a first press again and
        // only the one after it exits.
        idle(2100)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun versionCheckOnResumeShowsAPopupWhenTheAnswerIsNotOneOutsideDebugMode() {
        server.store.latestVersionCode = 2
        // Debug mode is on at the start, so even a newer version (2) on the server shows no popup.
        assertTrue(PrefHelper.isDebugActivated)
        val controller = openHome()
        settle()
        assertNull(dialog())

        // With debugMode set to 1 the check does take effect; with the latest version at 1,
        // nothing is shown.
        PrefHelper.debugMode = 1
        server.store.latestVersionCode = 1
        // pause().resume() runs the check again, since it runs on each resume.
        controller.pause().resume()
        settle()
        assertNull(dialog())

        server.store.latestVersionCode = 2
        controller.pause().resume()
        waitUntil { dialog()?.isShowing == true }
        assertEquals("Versi baru (2) tersedia. Silakan perbarui aplikasi.", dialog()!!.message())
        dialog()!!.press()
        val home = controller.get()
        // Pressing the popup opens this package's store page by market URI and closes home.
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
        assertTrue(home.isFinishing)
    }

    @Test
    fun offlineBannerFollowsTheInternetStatus() {
        val home = openHome().get()
        val banner = home.findViewById<View>(R.id.internetLayout)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Sets the active network, sends the connectivity broadcast, then idles so the receiver
        // can update the banner.
        fun network(state: NetworkInfo.DetailedState, connected: Boolean) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle(500)
        }
        network(NetworkInfo.DetailedState.DISCONNECTED, false)
        assertEquals(View.VISIBLE, banner.visibility)
        network(NetworkInfo.DetailedState.CONNECTED, true)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndTheDeviceAndReturnsToSplash() {
        val home = openHome().get()
        // The token is kept to check afterwards that the server dropped this session.
        val token = UserParsel.instance.loadUserData()!!.accessToken
        home.findViewById<View>(R.id.logout_btn).performClick()
        assertEquals(home.getString(R.string.message_logout_prompt), dialog()!!.message())
        dialog()!!.press()
        // Logout finishes asynchronously; the wait ends when no user is stored.
        waitUntil { !LibraryApi.shared.checkExistingUser() }
        assertNull(server.store.officerFor(token))
        assertEquals("", PrefHelper.deviceId)

        val next = shadowOf(home).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // The flags must be exactly CLEAR_TASK and NEW_TASK, so the old task, home included, is
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        // The splash is built from the recorded intent; with no user stored, it moves on to login.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, next).setup().get()
        waitUntil { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun a401FromTheServerEndsTheSession() {
        // Server sessions are cleared before home launches, so the token from signIn is no longer
        // accepted and a request made at start answers 401.
        val home = openHome {
            PrefHelper.debugMode = 1
            server.store.sessions.clear()
        }.get()
        waitUntil { dialog()?.isShowing == true }
        assertEquals(home.getString(R.string.message_unauthorized_issue), dialog()!!.message())
        dialog()!!.press()
        assertFalse(LibraryApi.shared.checkExistingUser())
        assertTrue(home.isFinishing)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // Masking checks that CLEAR_TASK is set while allowing other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun a401IsSeenAlsoWhenAnotherRequestAnswersBeforeItEnds() {
        val first = PublishSubject.create<Response<String>>()
        val second = PublishSubject.create<Response<String>>()
        var result: TaskResult<String, Failure>? = null
        // Only this call passes a callback, so only the first result is checked.
        ApiRequestHandler.instance.performApiCall(first) { result = it }
        ApiRequestHandler.instance.performApiCall(second)
        // Values are pushed only after both calls have subscribed, because a PublishSubject drops
        // anything emitted before a subscriber arrives.
        waitUntil { first.hasObservers() && second.hasObservers() }
        first.onNext(Response.error(401, ResponseBody.create(null, "{}")))
        idle(100)
        second.onNext(Response.success("ok"))
        idle(100)
        // Completing the first stream lets its result be delivered, and it must still be the 401,
        // unaffected by the success that came in between.
        first.onComplete()
        waitUntil { result != null }
        assertTrue((result as TaskResult.Fail).error is Failure.Unauthorized)
    }
}
