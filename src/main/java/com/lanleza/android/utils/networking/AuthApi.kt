/*
 * Login and logout contract; both take an Activity plus required failure and success callbacks and
 * return a Disposable for the running request.
 */
package com.lanleza.android.utils.networking

import android.app.Activity
import com.lanleza.android.model.Login
import com.lanleza.android.model.LoginResponse
import com.lanleza.android.model.UserParsel
import com.lanleza.android.utils.MessageInfo
import io.reactivex.disposables.Disposable

interface AuthApi {
	fun login(
			ctx: Activity,
			login: Login,
			failureHandler: (MessageInfo) -> Unit,
			completion: (resp: LoginResponse) -> Unit
	): Disposable

	fun logout(
			ctx: Activity,
			user: UserParsel,
			failureHandler: (MessageInfo) -> Unit,
			completion: () -> Unit
	): Disposable
}
