package com.lanleza.android

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.lanleza.android.utils.LibraryApi
import com.pixplicity.easyprefs.library.Prefs

/**
 * Runs what every screen needs before it starts: the preferences, Fresco and the library's launch setup.
 */
class HubApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.initPrefs(this)
        Fresco.initialize(this)
        LibraryApi.shared.didFinishLaunching(this)
    }
}
