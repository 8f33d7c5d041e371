/*
 * Stores two JSON strings, user data and pot drafts, under fixed keys in the Prefs shared
 * preferences store.
 */
package com.lanleza.android.db

import com.pixplicity.easyprefs.library.Prefs

object PersistentJsonData {

    private val tag_userdata = "userdata"
    private val tag_pot_drafts = "tag_pot_drafts"

    /**
     * Returns an empty string rather than null when nothing has been saved, so callers must handle
     * empty JSON.
     */
    var userdata : String
    get() {
        return Prefs.getString(tag_userdata, "");
    }
    set(value) {
        Prefs.putString(tag_userdata, value);
    }

    var potDrafts : String
        get() {
            return Prefs.getString(tag_pot_drafts, "");
        }
        set(value) {
            Prefs.putString(tag_pot_drafts, value);
        }

}
