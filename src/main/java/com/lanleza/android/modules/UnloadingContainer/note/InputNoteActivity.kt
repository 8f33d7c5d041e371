/*
 * Hosts the note entry page: it reads the containers JSON from the launching intent under
 * InputNotePage.containersTag and attaches an InputNotePage built from that string. If the extra
 * is absent, it shows an invalid-data toast and closes at once.
 */
package com.lanleza.android.modules.UnloadingContainer.note

import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.extension.attachInitialFragment
import com.lanleza.android.utils.extension.stringGet
import org.jetbrains.anko.toast

class InputNoteActivity : BaseActivity() {

    override fun onCreateActivity(savedInstanceState: Bundle?) = super.onCreateActivity(savedInstanceState).run {

        val containers = intent?.getStringExtra(InputNotePage.containersTag)
        if (containers != null) {
            // The same JSON string is passed on unchanged and becomes the page's argument.
            attachInitialFragment(
                this@InputNoteActivity,
                InputNotePage.newInstance(containers),
                InputNotePage.TAG,
                R.id.fragment_container_layout
            )
        } else {
            toast(stringGet(this@InputNoteActivity, R.string.message_invalid_data))
            finish()
        }
    }

    override fun contentViewLayout(): Int = R.layout.activity_fragment

}
