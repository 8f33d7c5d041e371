/*
 * Screen for choosing a destination city. It sets the title bar text, hides the subtitle, makes
 * the back button do normal back navigation and places a CityListFragment in the content area.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.lanleza.android.R
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.stringGet

class CityListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_city)


        // Setup title and subtitle
        val txtTitleName: AppCompatTextView = findViewById(R.id.txTitleName)
        txtTitleName.text = stringGet(R.string.str_choose_destination_city)
        val txtSubtitleName: AppCompatTextView = findViewById(R.id.txSubtitleName)
        // The layout includes a subtitle view that this screen does not use, so it is hidden.
        txtSubtitleName.gone()

        val backBtn: AppCompatImageButton = findViewById(R.id.backBtn)
        // The on-screen back arrow behaves like the system back key, so it closes this screen
        // unless something intercepts the back press.
        backBtn.click{
            onBackPressed()
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.content_layout, CityListFragment.newInstance(), CityListFragment.TAG).commit();
    }
}
