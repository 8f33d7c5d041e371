/*
 * Hosts the call-transport history screen inside the city-list layout. It sets the title from a
 * string resource and hides the subtitle, then adds HistoryCallTransportFragment into
 * content_layout, where the list is built and loaded.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanleza.android.R
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.stringGet
import kotlinx.android.synthetic.main.activity_list_city.*

class HistoryCallTransportActivity : AppCompatActivity() {

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)

    Sout.thisContext(this.javaClass)

    setContentView(R.layout.activity_list_city)

    txTitleName.text = stringGet(R.string.str_history_call_transport)
    txSubtitleName.gone()

    // The header back button does the same as the system back key.
    click(backBtn) { onBackPressed() }

    supportFragmentManager.beginTransaction()
        .add(R.id.content_layout, HistoryCallTransportFragment.init(), HistoryCallTransportFragment.TAG)
        .commit()
  }

}
