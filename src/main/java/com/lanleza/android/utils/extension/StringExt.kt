package com.lanleza.android.utils.extension

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import okhttp3.MultipartBody
import okhttp3.RequestBody

// Receiver forms of the request helpers in NetworkUtil.kt.

fun String?.createRequestBody(key: String? = "multipart/form-data"): RequestBody = createRequestBody(this, key)

fun String.createMultipartImageFile(file: File): MultipartBody.Part = createMultipartImageFile(this, file)

fun nullCheck(value: String?): String = value ?: ""

/**
 * Whole number with dots between thousands, e.g. 1250000.0 gives "1.250.000".
 */
fun bigNumber(target: Double): String {
    val symbols = DecimalFormatSymbols().apply { groupingSeparator = '.'; decimalSeparator = ',' }
    return DecimalFormat("#,##0", symbols).format(target)
}
