/*
 * Performs login and logout through the service generator, routing each request through the one
 * ApiRequestHandler this instance owns. Login parses a failed response body itself to build a
 * title and message, while logout failures and thrown errors on both calls use the handler's
 * standard reporting.
 */
package com.lanleza.android.utils.networking

import android.app.Activity
import com.lanleza.android.model.Login
import com.lanleza.android.model.LoginResponse
import com.lanleza.android.model.UserParsel
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.extension.createRequestBody
import com.lanleza.android.utils.traceException
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class AuthApiFetcher : AuthApi {

	private val api = ApiRequestHandler()

	override fun login(
		ctx: Activity,
		login: Login,
		failureHandler: (MessageInfo) -> Unit,
		completion: (resp: LoginResponse) -> Unit
	): Disposable {
		// Login builds its service from the device id alone, with no access token, and sends the
		// username and password as separate request bodies.
		val observable = ServiceGenerator.createService(PrefHelper.deviceId).login(
				createRequestBody(login.username),
				createRequestBody(login.password)
			)

		return api.doSubscribe(
				observable,
				{ errBody: ResponseBody? ->
					var title = "Failed"
					// These defaults are what the callback gets when the body is missing, cannot
					// be converted or throws while being read.
					var message = "Internal Server Error"
					errBody?.let {
						try {
							LibraryApi.shared.convertToObject(it.string(), ResponseModel.LoginFailure.Body::class.java)?.let { body ->
								title = body.name ?: "-"
								message = body.message ?: "-"

								// Field errors are appended after the message, e.g. message
								// "Invalid" with username errors ["Required"] gives "Invalid
								// Required.".
								val sb = StringBuilder().append(message)
								body.data?.user?.let { data ->
									data.username?.forEach {
										sb.append(" $it.")
									}
									data.password?.forEach {
										sb.append(" $it.")
									}
								}
								if (sb.isNotEmpty()) message = sb.toString()
							}
						} catch (ex: Exception) {
							ex.traceException()
						}
					}
					failureHandler(MessageInfo(title, message))
				},
                api.errorRequestHandler(ctx, failureHandler),
                { result -> completion(result.data) }
		)
	}

	override fun logout(
			ctx: Activity,
			user: UserParsel,
			failureHandler: (MessageInfo) -> Unit,
			completion: () -> Unit
	): Disposable {
		// Logout needs the stored access token in addition to the device id.
		val observable = ServiceGenerator.createService(PrefHelper.deviceId, user.accessToken).logout()
		return api.doSubscribe(
				observable,
				api.failureRequestHandler(ctx, failureHandler),
				api.errorRequestHandler(ctx, failureHandler),
				{ completion() }
		)
	}

}
