/*
 * Checks where SplashActivity sends the user: each test launches it, waits until it finishes, and
 * reads the class of the activity it started. With no stored user the target must be
 * LoginActivity; after signIn() it must be HomeActivity.
 */
package com.lanleza.android

import com.lanleza.android.modules.auth.LoginActivity
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.modules.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashRoutesToLoginWithoutStoredUser() {
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashRoutesToHomeWithStoredUser() {
        signIn()
        // Empties the queue of started activities, so the activity read below is the splash's own
        // route and not one started earlier.
        shadowOf(app).clearNextStartedActivities()
        val splash = launch(SplashActivity::class.java).get()
        waitUntil { splash.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
