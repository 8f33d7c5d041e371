/*
 * Shows the splash layout briefly. It then opens the home screen when LibraryApi reports an
 * existing user, and the login screen otherwise.
 */
package com.lanleza.android.modules.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanleza.android.R
import com.lanleza.android.modules.auth.LoginActivity
import com.lanleza.android.modules.home.HomeActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.postDelayed

class SplashActivity : AppCompatActivity() {
    companion object {
        fun get(context: Context): Intent = Intent(context, SplashActivity::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_layout)

        // The user check runs only after the delay of 500, not at creation.
        postDelayed(500) {
            val nextIntent = if (LibraryApi.shared.checkExistingUser()) {
                HomeActivity.get(this)
            } else {
                LoginActivity.get(this)
            }

            startActivity(nextIntent)
            // Finishing removes the splash from the back stack, so pressing back on the next
            // screen does not return here.
            finish()
        }
    }
}
