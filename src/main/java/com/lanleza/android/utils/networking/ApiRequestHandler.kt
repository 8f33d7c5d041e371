/*
 * Turns Retrofit response streams from RxJava into callbacks. Each entry point subscribes on the
 * io scheduler, delivers on the Android main thread, and passes the stream to an anonymous
 * DisposableObserver. That observer collects the successful body or the error body in onNext and
 * decides the outcome in onComplete, while onError goes straight to an error callback. Most
 * observers also write the shared statusCode, which handleUnauthorizedIssue later reads to decide
 * on a forced logout. failureRequestHandler and errorRequestHandler build adapters that turn a raw
 * error body or a throwable into a MessageInfo for the caller.
 */
package com.lanleza.android.utils.networking

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.google.gson.Gson
import com.lanleza.android.R
import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.model.CommonBody
import com.lanleza.android.model.CommonFailBody
import com.lanleza.android.modules.view.SplashActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.failedTitle
import com.lanleza.android.utils.extension.getNetworkingError
import com.lanleza.android.utils.extension.showAlertSingleActionMessage
import com.lanleza.android.utils.extension.stringGet
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import okhttp3.ResponseBody
import retrofit2.Response

class ApiRequestHandler {
    
    companion object {
        /**
         * One shared instance, so statusCode is shared by every caller that goes through it.
         */
        val instance = ApiRequestHandler()
    }

    /**
     * Every observer made here writes this one field, so it holds the code of the latest response
     * from any request. performApiCall and performFetch check the code of their own request.
     */
    var statusCode by Delegates.observable(0) { property, oldValue, newValue ->
        Sout.log("code old value", oldValue)
        Sout.log("code new value", newValue)
    }
    
    /**
     * Gson throws on malformed JSON; generateNetworkErrorMessageInfo catches that.
     */
    fun parseFailResponseWithData(json: String): CommonFailBody? {
        return Gson().fromJson(json, CommonFailBody::class.java)
    }

    /**
     * Same parse as above, but into the smaller CommonBody shape.
     */
    fun parseFailResponse(json: String): CommonBody? {
        return Gson().fromJson(json, CommonBody::class.java)
    }

    /**
     * Returns a lambda meant for the fail argument of doSubscribe, so the caller only supplies
     * what to do with the finished message.
     */
    fun failureRequestHandler(
        ctx: Activity,
        failureHandler: (info: MessageInfo) -> Unit) : (ResponseBody?) -> Unit {

        // The caller's handler runs first, then the unauthorized check may show the logout dialog.
        // That check reads the shared statusCode, so it reflects the latest response from any
        // request, not necessarily this one.
        return {
            val info = generateNetworkErrorMessageInfo(it)
            failureHandler(info)
            handleUnauthorizedIssue(ctx)
        }
    }

    /**
     * Adapter for the error argument: the throwable becomes a MessageInfo with failedTitle and
     * text from getNetworkingError. Unlike failureRequestHandler, it never triggers the
     * unauthorized dialog.
     */
    fun errorRequestHandler(
        ctx: Activity,
        failureHandler: (info: MessageInfo) -> Unit) : (Throwable) -> Unit {

        return {
                val info = MessageInfo(
                    failedTitle,
                    ctx.getNetworkingError(it))
                failureHandler(info)
            }
        }

    fun <T> doSubscribe(
        observable: Observable<Response<T>>,
        fail: ((ResponseBody?) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null,
        completion: (T) -> Unit) : DisposableObserver<Response<T>> {
        
        // Network work runs on io and callbacks run on the main thread, and the returned observer
        // can be disposed to stop delivery. fail and error are optional, so a missing handler
        // silently drops that outcome.
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(
                observeRequest(
                    completion = { completion(it) },
                    failure = { fail?.invoke(it) },
                    error = { error?.invoke(it) })
            )
    }

    /**
     * Reports every outcome through one TaskResult callback: a 401 gives Unauthorized, a body
     * gives Complete, no body gives FailureRequest with the error body, and a stream error gives
     * Error.
     */
    fun <T> performApiCall(
        observable: Observable<Response<T>>,
        completion: ((TaskResult<T, Failure>) -> Unit)? = null) : DisposableObserver<Response<T>> {

        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableObserver<Response<T>>() {
                // Per-request state is filled in onNext and read in onComplete. RxJava never calls
                // onComplete after onError, so a thrown error never reaches these checks.
                var body: T? = null
                var failBody: ResponseBody? = null
                var code = 0

                override fun onComplete() {
                    // The 401 check comes before the body check, so an unauthorized reply is
                    // reported as Unauthorized and its captured error body is not passed on. It
                    // reads this request's own code, not the shared one another request may set.
                    if (code==401) {
                        completion?.invoke(TaskResult.Fail(Failure.Unauthorized()))
                        return
                    }

                    // A successful response with a null body also lands in FailureRequest, with a
                    // null error body. The same happens if the stream completes without emitting,
                    // with code still 0.
                    val result = body?.let {
                        TaskResult.Complete<T>(it)
                    } ?: TaskResult.Fail(Failure.FailureRequest(failBody))

                    completion?.invoke(result)
                }

                override fun onNext(t: Response<T>) {
                    shout("🤪 Request Result RAW", t.raw())
                    shout("🤪 Request Result HEADER", t.headers())
                    shout("🤪 Request Result BODY", Gson().toJson(t.body()))
                    shout("🤪 Request Result ERRORBODY", Gson().toJson(t.errorBody()))
                    shout("🤪 Request Result CODE", t.code())
                    statusCode = t.code()
                    code = t.code()
                    // Only one of body and failBody is set per response; Retrofit's isSuccessful
                    // covers codes 200 to 299.
                    if (t.isSuccessful) {
                        body = t.body()
                    } else {
                        failBody = t.errorBody()
                    }
                }

                // completion is optional; with none, the error is only traced.
                override fun onError(e: Throwable) {
                    Sout.trace(e as Exception)
                    completion?.invoke(TaskResult.Fail(Failure.Error(e)))
                }
            })
    }

    /**
     * Same flow and 401 rule as performApiCall, but results are NetworkResult with FetchError
     * variants, and logging goes through Sout.log instead of shout.
     */
    fun <T> performFetch(
        observable: Observable<Response<T>>,
        completion: ((NetworkResult<T, FetchError>) -> Unit)? = null) : DisposableObserver<Response<T>> {

        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableObserver<Response<T>>() {
                var body: T? = null
                var failBody: ResponseBody? = null
                var code = 0

                override fun onComplete() {
                    if (code==401) {
                        completion?.invoke(NetworkResult.Failure(FetchError.Unauthorized()))
                        return
                    }

                    val result = body?.let { body ->
                        NetworkResult.Complete(body)
                    } ?: NetworkResult.Failure(FetchError.FailureRequest(failBody))

                    completion?.invoke(result)
                }

                override fun onNext(t: Response<T>) {
                    Sout.log("🤪 Request Result RAW", t.raw())
                    Sout.log("🤪 Request Result HEADER", t.headers())
                    Sout.log("🤪 Request Result BODY", Gson().toJson(t.body()))
                    Sout.log("🤪 Request Result ERRORBODY", Gson().toJson(t.errorBody()))
                    Sout.log("🤪 Request Result CODE", t.code())
                    statusCode = t.code()
                    code = t.code()
                    if (t.isSuccessful) {
                        body = t.body()
                    } else {
                        failBody = t.errorBody()
                    }
                }

                override fun onError(e: Throwable) {
                    Sout.trace(e as Exception)
                    completion?.invoke(NetworkResult.Failure(FetchError.Error(e)))
                }
            })
    }

    /**
     * Backs doSubscribe. It keeps no per-request code, so a 401 reaches failure like any other
     * error body.
     */
    private fun <T> observeRequest(
        completion: (T) -> Unit,
        failure: (ResponseBody?) -> Unit,
        error: (Throwable) -> Unit) : DisposableObserver<Response<T>> {

        return object: DisposableObserver<Response<T>>() {
            var body: T? = null
            var failBody: ResponseBody? = null

            /**
             * If body is null, failure gets failBody, which is itself null for a successful empty
             * response or a stream that never emitted. This covers an error response, a successful
             * empty body, or no emission at all.
             */
            override fun onComplete() {
                body?.let {
                    completion.invoke(it)
                } ?: run {
                    failure.invoke(failBody)
                }
            }

            override fun onNext(t: Response<T>) {
                Sout.log("🤪 Request Result RAW", t.raw())
                Sout.log("🤪 Request Result HEADER", t.headers())
                Sout.log("🤪 Request Result BODY", Gson().toJson(t.body()))
                Sout.log("🤪 Request Result ERRORBODY", Gson().toJson(t.errorBody()))
                Sout.log("🤪 Request Result CODE", t.code())
                statusCode = t.code()
                if (t.isSuccessful) {
                    body = t.body()
                } else {
                    failBody = t.errorBody()
                }
            }

            override fun onError(e: Throwable) {
                Sout.trace(e as Exception)
                error.invoke(e)
            }
        }
    }

    // completion runs even for unsuccessful responses; the fail body is not reported
    fun <T> doSubscribeVoid(
        observable: Observable<Response<T>>,
        fail: ((ResponseBody?) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null,
        completion: (T) -> Unit) : DisposableObserver<Response<T>> {

        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(
                observeRequestVoid(
                    completion = { completion(it) },
                    failure = { fail?.invoke(it) },
                    error = { error?.invoke(it) })
            )
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> observeRequestVoid(
        completion: (T) -> Unit,
        failure: (ResponseBody?) -> Unit,
        error: (Throwable) -> Unit) : DisposableObserver<Response<T>> {

        return object: DisposableObserver<Response<T>>() {
            var body: T? = null
            var failBody: ResponseBody? = null

            /**
             * The cast is unchecked, so completion can receive null whenever no successful body
             * was captured; callers of doSubscribeVoid must accept a null value.
             */
            override fun onComplete() {
                completion.invoke(body as T)
            }

            override fun onNext(t: Response<T>) {
                Sout.log("Request Result RAW", t.raw())
                Sout.log("Request Result HEADER", t.headers())
                Sout.log("Request Result BODY", Gson().toJson(t.body()))
                Sout.log("Request Result ERRORBODY", Gson().toJson(t.errorBody()))
                // Nothing here writes statusCode, so requests made through doSubscribeVoid leave
                // the shared code unchanged.
                if (t.isSuccessful) {
                    body = t.body()
                } else {
                    failBody = t.errorBody()
                }
            }

            override fun onError(e: Throwable) {
                Sout.trace(e as Exception)
                error.invoke(e)
            }
        }
    }

    /**
     * Shows a single-action warning dialog only when the shared statusCode is 401; otherwise it
     * does nothing.
     */
    private fun handleUnauthorizedIssue(activity: Activity) {
        if (statusCode==401) {
            val message = activity.getString(R.string.message_unauthorized_issue)
            val title = activity.getString(R.string.str_warning)
            // Logging out clears the stored user data and device id and resets the shared
            // LibraryApi state. It then starts SplashActivity with NEW_TASK and CLEAR_TASK, so the
            // existing back stack is removed and the user cannot navigate back.
            val positiveAction: (dialog: DialogInterface, which: Int) -> Unit = { dialog, _ ->
                dialog.dismiss()
                PrefHelper.userdata = ""
                PrefHelper.deviceId = ""
                LibraryApi.shared.reset()
                val intent = SplashActivity.get(activity).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
            }

            activity.showAlertSingleActionMessage(
                message,
                title,
                positiveAction = positiveAction,
                positiveText = activity.stringGet(R.string.str_logout))
        }
    }

    /**
     * Falls back to "Failed" and "Internal Server Error" when the body is null, unreadable, or
     * parses to null.
     */
    private fun generateNetworkErrorMessageInfo(rBody: ResponseBody?): MessageInfo {
        var title = "Failed"
        var message = "Internal Server Error"

        rBody?.apply {
            try {
                // string() reads and consumes the body, so the same ResponseBody cannot be read
                // again by another handler afterwards.
                val strBody = string()
                val responseBody = parseFailResponseWithData(strBody)
                responseBody?.let {
                    // A field missing from the JSON becomes "-" rather than keeping the default
                    // text.
                    title = it.name ?: "-"
                    message = it.message ?: "-"

                    // For message "Invalid input" with errors ["a", "b"], message becomes
                    // "Invalid input.\n• a\n• b".
                    var msgInfo = StringBuilder()
                    msgInfo.append("$message.")
                    it.data?.errors?.forEach {
                        msgInfo.append("\n• $it")
                    }

                    if (msgInfo.isNotEmpty()) {
                        message = msgInfo.toString()
                    }
                }

            } catch (ex: Exception) {
                // Only reading and parsing can throw here, and both happen before any assignment,
                // so a failure keeps the default title and message.
                Sout.trace(ex)
            }
        }

        return MessageInfo(title, message)
    }
}
