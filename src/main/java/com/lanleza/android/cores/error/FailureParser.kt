/*
 * Turns request failures into text for the user. mapFailureToMessage picks a message for each
 * Failure kind. It hands request failures to parseErrorBodyResponse, which reads the body as
 * CommonFailBody JSON. It hands thrown errors to parseException, which maps network and parsing
 * exception types to string resources.
 */
package com.lanleza.android.cores.error

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lanleza.android.R
import com.lanleza.android.model.CommonFailBody
import com.lanleza.android.utils.extension.stringGet

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.ResponseBody

object FailureParser {
    fun parseException(context: Context, err: Throwable): String {
        // The context must be an Activity; the cast throws for any other Context.
        val activity = context as Activity
        return when (err) {
            is JsonSyntaxException -> activity.stringGet(R.string.message_parsing_error)
            is SocketTimeoutException -> activity.stringGet(R.string.timeout_msg)
            is SocketException -> activity.stringGet(R.string.server_lost_conn)
            is UnknownHostException -> activity.stringGet(R.string.server_lost_conn)
            is NullPointerException -> activity.stringGet(R.string.invalid_response)
            else -> "Unknown error"
        }
    }

    /**
     * The when covers each Failure subclass, so adding a subclass needs a new branch here.
     */
    fun mapFailureToMessage(context: Context, failure: Failure): String {
        return when (failure) {
            is Failure.Unauthorized -> "Session has expired"
            is Failure.InternalServerError -> "Internal Server Error"
            is Failure.ParsingError -> "Failed to parse data"
            is Failure.FailureRequest -> parseErrorBodyResponse(failure.errBody)
            is Failure.Error -> parseException(context, failure.error)
            is Failure.Unknown -> "Something went wrong"
        }
    }

    fun parseErrorBodyResponse(errBody: ResponseBody?): String {
        // A null body gets the generic text without reading anything.
        if (errBody == null) {
            return "Something went wrong"
        }
        // string() consumes the body, so errBody cannot be read again afterwards. An empty or
        // non-JSON body gives the plain message without error lines.
        return (try { Gson().fromJson(errBody.string(), CommonFailBody::class.java) } catch (e: JsonSyntaxException) { null }).let { failBody ->
            StringBuilder().apply {
                append("Something went wrong.")
                // Each error becomes its own bullet line; for example, errors a and b yield the
                // heading followed by two lines, one bullet each.
                failBody?.data?.errors?.let { errList ->
                    for (err in errList) {
                        append("\n\u2022 $err")
                    }
                }
            }.takeIf { it.isNotEmpty() }?.toString() ?: "Something went wrong"
        }
    }
}
