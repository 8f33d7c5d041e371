/*
 * Wraps ApiRequestHandler calls in a lazily created, resettable singleton and turns failed
 * responses and thrown errors into MessageInfo values for callers. A request such as deleteUfn
 * builds a service from the stored user's identifier and access token, then passes doSubscribe
 * three callbacks: one for error bodies, one for throwables and one for success. When the shared
 * status code is 401, the error-body path offers a logout dialog. That dialog clears stored
 * credentials, drops the singleton and restarts at SplashActivity.
 */
package com.lanleza.android.utils.networking

import android.app.Activity
import android.content.Intent
import com.lanleza.android.R
import com.lanleza.android.modules.view.SplashActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.failedTitle
import com.lanleza.android.utils.extension.getNetworkingError
import com.lanleza.android.utils.extension.showAlertSingleActionMessage
import com.lanleza.android.utils.extension.stringGet
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class NetworkingApi {

    /**
     * The 401 check reads statusCode from this handler, so it depends on the handler having
     * recorded the status of the request that just failed.
     */
    private val api = ApiRequestHandler.instance

    /**
     * Only clears the singleton reference, so the next read of shared builds a fresh instance.
     */
    fun reset() {
        Sout.log("LibraryApi", "destroyed")
        ourInstance = null
    }

    val statusCodeNetworkRequest get() = api.statusCode

    fun failureRequestHandler(ctx: Activity, failureHandler: (MessageInfo) -> Unit):(ResponseBody?) -> Unit {
        return {
            val result = generateNetworkErrorMessageInfo(it)
            failureHandler(result)
            // Runs after failureHandler, so the caller's own error handling happens before any
            // logout dialog appears.
            handleUnauthorizedIssue(ctx)
        }
    }

    private fun errorRequestHandler(
        ctx :Activity, failureHandler: (MessageInfo) -> Unit) : (Throwable) -> Unit {
        return {
            val result = MessageInfo(
                failedTitle, ctx.getNetworkingError(it))
            failureHandler(result)
        }
    }

    private fun handleUnauthorizedIssue(activity: Activity) {
        if (api.statusCode == 401) {
            val msg = activity.getString(R.string.message_unauthorized_issue)
            val title = activity.getString(R.string.str_warning)
            activity.showAlertSingleActionMessage(msg, title,
                { dialog, _ ->
                    dialog.dismiss()
                    // Clearing the stored user data and device id makes later fetchUserData calls
                    // see no logged-in user.
                    PrefHelper.userdata = ""
                    PrefHelper.deviceId = ""
                    reset()
                    val intent =  SplashActivity.get(activity)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                }, stringGet(activity, R.string.str_logout)
            )
        }
    }

    fun generateNetworkErrorMessageInfo(rBody: ResponseBody?): MessageInfo {
        // These defaults come back unchanged when the body is null, parses to null, or reading or
        // parsing throws.
        var title = "Failed"
        var message = "Internal Server Error"
        if (rBody != null) {
            try {
                val body = api.parseFailResponseWithData(rBody.string())
                if (body != null) {
                    title = body.name ?: "-"
                    message = body.message ?: "-"

                    // For message "Invalid input" and errors [a, b], the result is "Invalid
                    // input.\n• a\n• b".
                    val str = StringBuilder("$message.")
                    body.data?.errors?.forEach { error ->
                        str.append("\n• $error")
                    }
                    if (str.isNotEmpty()) {
                        message = str.toString()
                    }
                }
            } catch (e: Exception) {
                Sout.trace(e)
            }
        }
        return MessageInfo(title, message)
    }

    fun deleteUfn(ctx: Activity, code: String,
                failureHandler: (MessageInfo) -> Unit,
                completion: (ResponseModel.LoadToTruck.DeleteUfn?) -> Unit) : Disposable {

        // Credentials are read at call time, so each request uses whatever user data is currently
        // stored.
        val parsel = LibraryApi.shared.fetchUserData()
        return api.doSubscribe (ServiceGenerator.createService(
            parsel.identifier, parsel.accessToken)
            .deleteUFN(code),
        failureRequestHandler(ctx, failureHandler),
        errorRequestHandler(ctx, failureHandler),
        {
            completion.invoke(it.data)
        })
    }

    companion object {
        private var ourInstance: NetworkingApi? = null

        val shared: NetworkingApi
            get() {
                if (ourInstance == null) {
                    ourInstance = NetworkingApi()
                    Sout.log("LibraryApi", "initialized")
                }
                return ourInstance!!
            }
    }
}
