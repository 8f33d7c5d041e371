package com.lanleza.android.utils.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.lanleza.android.utils.PermissionHelper

// Where callers also pass the receiver as the first argument, a one-line overload hands over to
// the extension; it carries its own JVM name because both compile to the same static signature.

fun Context.stringGet(@StringRes message: Int): String = getString(message)

@JvmName("stringGetOf")
fun stringGet(context: Context, @StringRes message: Int): String = context.stringGet(message)

fun Context.stringResGet(@StringRes message: Int): String = stringGet(message)

fun colorGet(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun Context.drawableGet(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

@JvmName("drawableGetOf")
fun drawableGet(context: Context, @DrawableRes id: Int): Drawable? = context.drawableGet(id)

/**
 * Inflates without attaching: the caller adds the returned view to the container itself.
 */
fun Context.inflateView(@LayoutRes layout: Int, container: ViewGroup?): View =
    LayoutInflater.from(this).inflate(layout, container, false)

@JvmName("inflateViewOf")
fun inflateView(target: Context, @LayoutRes layout: Int, container: ViewGroup?): View =
    target.inflateView(layout, container)

fun Context.getStatusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

@JvmName("getStatusBarHeightOf")
fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()

fun Context.getNavBarHeight(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

@JvmName("getNavBarHeightOf")
fun getNavBarHeight(context: Context): Int = context.getNavBarHeight()

/**
 * True when the system shows an on-screen navigation bar.
 */
fun Context.hasNavBar(resources: Resources): Boolean {
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return id > 0 && resources.getBoolean(id)
}

@JvmName("hasNavBarOf")
fun hasNavBar(context: Context, resources: Resources): Boolean = context.hasNavBar(resources)

fun Context.dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

fun Context.dpToPxBasedOnDensity(dp: Int): Int = dpToPx(dp)

/**
 * Hides the soft keyboard of this activity's window.
 */
fun Activity.hideSoftKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

@JvmName("hideSoftKeyboardOf")
fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()

/**
 * Hides the keyboard and takes the focus off the view that currently holds it.
 */
fun Activity.hideCurrentSoftKeyboard() {
    hideSoftKeyboard()
    currentFocus?.clearFocus()
}

@JvmName("hideCurrentSoftKeyboardOf")
fun hideCurrentSoftKeyboard(activity: Activity) = activity.hideCurrentSoftKeyboard()

/**
 * A short vibration; needs the VIBRATE permission.
 */
fun Context.vibrateDevice() {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(150)
    }
}

@JvmName("vibrateDeviceOf")
fun vibrateDevice(context: Context) = context.vibrateDevice()

/**
 * A short beep for a read code.
 */
fun Context.playScanSound() {
    val tone = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
    tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
    Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 300)
}

@JvmName("playScanSoundOf")
fun playScanSound(context: Context) = context.playScanSound()

/**
 * Runs action on the main thread after delayMillis.
 */
fun postDelayed(delayMillis: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ action() }, delayMillis)
}

fun verifyPermission(grantResults: IntArray): Boolean = PermissionHelper.verifyPermission(grantResults)

/**
 * Null when the package manager does not know this app.
 */
fun Context.getPackageAppInfo(): PackageInfo? = try {
    packageManager.getPackageInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * 0 when the package info cannot be read.
 */
fun Context.getAppVersionCode(): Long =
    getPackageAppInfo()?.let { PackageInfoCompat.getLongVersionCode(it) } ?: 0L

/**
 * Opens this app's store page, in the store app when there is one, else in the browser.
 */
fun Activity.gotoPlaystore() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
