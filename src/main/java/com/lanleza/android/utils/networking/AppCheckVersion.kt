/*
 * Contract for asking the server about an app version; both callbacks are optional and the
 * returned Disposable lets callers cancel the request.
 */
package com.lanleza.android.utils.networking

import android.app.Activity
import com.lanleza.android.model.CommonBody
import com.lanleza.android.utils.MessageInfo
import io.reactivex.disposables.Disposable

interface AppCheckVersion {
	fun checkAppVersion(
			ctx: Activity, versionCode: String,
			failureHandler: ((msg: MessageInfo) -> Unit)? = null,
			completion: ((resp: CommonBody) -> Unit)? = null
	): Disposable
}
