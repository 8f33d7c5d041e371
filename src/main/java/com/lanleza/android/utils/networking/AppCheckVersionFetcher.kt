/*
 * Runs the version check by building an authenticated service for the user, issuing the request
 * and passing it to the shared subscribe helper with error handlers built from the optional
 * failure callback.
 */
package com.lanleza.android.utils.networking

import android.app.Activity
import com.lanleza.android.model.CommonBody
import com.lanleza.android.model.UserParsel
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import io.reactivex.disposables.Disposable

class AppCheckVersionFetcher(private val user: UserParsel, private val api: ApiRequestHandler): AppCheckVersion {

	override fun checkAppVersion(
			ctx: Activity,
			versionCode: String,
			failureHandler: ((msg: MessageInfo) -> Unit)?,
			completion: ((resp: CommonBody) -> Unit)?
	): Disposable {
		// A new service is created on every call, carrying the user's identifier and access token.
		val service = ServiceGenerator.createService(user.identifier, user.accessToken)
		val observable = service.checkAppVersion(versionCode)
		// Without a failureHandler both error handlers given to doSubscribe are null, and a
		// missing completion makes success a no-op.
		return api.doSubscribe(
			observable,
			if (failureHandler != null) LibraryApi.shared.failureRequestHandler(ctx, failureHandler) else null,
			if (failureHandler != null) LibraryApi.shared.errorRequestHandler(ctx, failureHandler) else null,
			{ resp ->
				completion?.invoke(resp)
			}
		)
	}

}
