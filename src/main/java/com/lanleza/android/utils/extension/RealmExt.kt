/*
 * Takes a Realm instance and an Activity; as written, calling it has no effect.
 */
package com.lanleza.android.utils.extension

import android.app.Activity
import io.realm.Realm

fun deleteUserdataAndLogout(realm: Realm, activity: Activity) {
}
