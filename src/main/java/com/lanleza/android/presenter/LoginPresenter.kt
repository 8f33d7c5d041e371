/*
 * Runs a login through AuthApiFetcher for the attached LoginView and, on success, stores the
 * returned user and sends the view home. Each request goes into the shared CompositeDisposable,
 * which onDestroy clears.
 */
package com.lanleza.android.presenter

import android.app.Activity

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.lanleza.android.model.Login
import com.lanleza.android.model.User
import com.lanleza.android.model.UserParsel
import com.lanleza.android.modules.view.LoginView
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.networking.ApiRequestHandler
import com.lanleza.android.utils.networking.AuthApiFetcher

import io.reactivex.disposables.CompositeDisposable

class LoginPresenter(
    private val activity: Activity,
    private val subs: CompositeDisposable,
    private val request: ApiRequestHandler
) : MvpBasePresenter<LoginView>() {

    fun onCreate() {

    }

    fun onDestroy() {
        // clear() disposes a login still in progress without closing the set.
        subs.clear()
    }

    fun postLoginSubmit(login: Login) {

        // Every view call uses ?. so nothing is shown when no view is attached.
        view?.showProgress()

        val objEmitter = AuthApiFetcher()
            .login(activity, login, { message ->
                view?.hideProgress()
                view?.showMessage(message.message, message.title)
            }, { data ->
                view?.hideProgress()
                view?.successMessageText() // show success message
                loginSuccess(data?.user) // goto next screen
            })

        subs.add(objEmitter)
    }

    private fun loginSuccess(user: User?) {
        // A null user still gets the success text, but nothing is stored and there is no
        // navigation.
        if (user != null) {

            // save user data
            UserParsel.instance.keepUserData(user)

            // reset api library
            LibraryApi.shared.reset()

            // goto home screen
            view?.gotoHome()

        }
    }

}
