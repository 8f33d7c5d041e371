/*
 * Network helpers for activities: a connectivity check through ConnectivityManager that drives
 * online or offline callbacks, mapping of network exceptions to user-facing strings, bulleting of
 * error lists, and builders for OkHttp request bodies and multipart upload parts.
 */
package com.lanleza.android.utils.extension

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import com.lanleza.android.R
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.toast

/**
 * Runs exactly one of the two callbacks; by default the offline case shows a toast and the online
 * case does nothing.
 */
fun Activity.isOnline(offline: () -> Unit = { toast(stringGet(R.string.message_internet_lost)) }, online: () -> Unit = {}) {
    if (checkOnlineStatus()) {
        online.invoke()
    } else {
        offline.invoke()
    }
}

fun Activity.checkOnlineStatus(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
}


fun Activity.getNetworkingError(e: Throwable): String {
    // Timeout, lost socket or unknown host, and NullPointerException map to string resources;
    // other errors use their own message, and a null message becomes an empty string.
    val message = when (e) {
        is java.net.SocketTimeoutException -> stringGet(R.string.timeout_msg)
        is SocketException, is UnknownHostException -> stringGet(R.string.server_lost_conn)
        is NullPointerException -> stringGet(R.string.invalid_response)
        else -> e.message
    }
    return message ?: ""
}


fun populateErrorMessages(errors: List<String>?): String {
    val errorMessage = StringBuilder()
    val size = errors?.size ?: 0
    if (size > 0)
        // ["a","b"] gives "• a\n• b" with no trailing newline; null or empty input gives an empty
        // string.
        errors?.forEachIndexed { index, str -> errorMessage.append("\u2022 ").append(str).append(if (index == (size - 1)) "" else "\n") }
    return errorMessage.toString()
}


/**
 * The second argument is parsed as the media type; null for either argument throws from the !!
 * checks.
 */
fun createRequestBody(value: String?, key: String? = "multipart/form-data"): RequestBody = RequestBody.create(MediaType.parse(key!!), value!!)

fun createMultipartImageFile(key: String, file: File): MultipartBody.Part {
    val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
    // The file name is unquoted and gets ".jpg" appended, so a file named photo gives
    // filename=photo.jpg.
    return MultipartBody.Part.create(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=" + file.name + ".jpg"), reqFile)
}


fun createMultipartFile(key: String, file: File): MultipartBody.Part {
    val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
    return MultipartBody.Part.create(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + file.name + "\""), reqFile)
}
