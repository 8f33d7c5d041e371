/*
 * Builds readable messages for failed network calls: one function maps exception types to string
 * resources, the other pulls error lines out of a JSON failure body.
 */
package com.lanleza.android.utils.networking

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lanleza.android.R
import com.lanleza.android.model.CommonFailBody
import com.lanleza.android.utils.extension.stringResGet
import okhttp3.ResponseBody
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object NetworkTaskException {
	/**
	 * Both socket drops and unresolved hosts show the lost-connection text; any exception type not
	 * listed yields "Unknown error".
	 */
	fun parseNetworkException(context: Context, err: Throwable): String = when {
		err is JsonSyntaxException -> context.stringResGet(R.string.message_parsing_error)
		err is SocketTimeoutException -> context.stringResGet(R.string.timeout_msg)
		err is SocketException -> context.stringResGet(R.string.server_lost_conn)
		err is UnknownHostException -> context.stringResGet(R.string.server_lost_conn)
		err is NullPointerException -> context.stringResGet(R.string.invalid_response)
		else -> "Unknown error"
	}

	/**
	 * Only JsonSyntaxException is caught during parsing, so a read failure from errBody.string()
	 * propagates to the caller.
	 */
	fun parseErrorBodyResponse(errBody: ResponseBody?): String {
		if (errBody == null) {
			return "Something went wrong"
		}

		// Reading the body consumes it, so the same errBody cannot be parsed again afterwards. An
		// empty or non-JSON body gives the plain message without error lines.
		val body = try { Gson().fromJson(errBody.string(), CommonFailBody::class.java) } catch (e: JsonSyntaxException) { null }
		val sb = StringBuilder().append("Something went wrong.")
		// Each entry in data.errors becomes its own bullet line, e.g. errors ["Name required"]
		// gives "Something went wrong." followed by a bullet line "Name required".
		body?.data?.errors?.forEach {
			sb.append("\n\u2022 $it")
		}

		var line = "Something went wrong"
		if (sb.isNotEmpty()) line = sb.toString()

		return line
	}
}
