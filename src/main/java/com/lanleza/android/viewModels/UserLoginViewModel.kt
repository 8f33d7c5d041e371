/*
 * Holds login form state in observable Box fields and signs in through AuthApi. updateUsername and
 * updatePassword rewrite userLogin, whose observer copies both fields into the boxes, then
 * recompute isEmptyInput. submitLogin raises isLoading and either callback lowers it; deinit
 * clears pending subscriptions.
 */
package com.lanleza.android.viewModels

import android.app.Activity

import com.lanleza.android.model.Login
import com.lanleza.android.model.UserParsel
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.networking.AuthApi

import io.reactivex.disposables.CompositeDisposable

import kotlin.properties.Delegates

class UserLoginViewModel(
    initialUserLogin: Login = Login("", ""), private val authApi: AuthApi
) {
    private val subs = CompositeDisposable()
    // Keeps the username/password boxes in sync with the current login
    var userLogin: Login by Delegates.observable(initialUserLogin) { _, _, _ ->
        username.value = userLogin.username
        password.value = userLogin.password
    }
        private set
    var messageTask: Box<MessageTask> = Box(MessageTask())
    var username: Box<String> = Box("")
    var password: Box<String> = Box("")
    var isLoading: Box<Boolean> = Box(false)
    var isEmptyInput: Box<Boolean> = Box(false)
    var loginSuccess: Box<Boolean> = Box(false)

    fun checkInputValue() {
        // True only when both username and password are non-empty, so "a" with "" gives false.
        isEmptyInput.value = username.value.isNotEmpty() && password.value.isNotEmpty()
    }

    fun updateUsername(username: String) {
        // The same Login instance is edited and then reassigned so the observable delegate fires
        // and copies its values into the boxes.
        val login = userLogin
        login.username = username
        userLogin = login
        checkInputValue()
    }

    fun updatePassword(password: String) {
        val login = userLogin
        login.password = password
        userLogin = login
        checkInputValue()
    }

    fun submitLogin(activity: Activity) {
        isLoading.value = true
        val disposable = authApi.login(activity, userLogin, {
            isLoading.value = false
            messageTask.value = MessageTask(it.title, it.message)
        }, {
            isLoading.value = false
            // With a null result or a null user, only isLoading is cleared and loginSuccess stays
            // false.
            it?.apply {
                user?.apply {
                    UserParsel.instance.keepUserData(this@apply)
                    LibraryApi.shared.reset()
                    loginSuccess.value = true
                }
            }
        })
        // Kept so deinit can dispose the request while it is still pending.
        subs.add(disposable)
    }

    fun deinit() {
        subs.clear()
    }
}
