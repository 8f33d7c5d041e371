/*
 * Shows AlertDialogs with one, two or three buttons on a Context. Every handler except the
 * single-action one dismisses the dialog first and then calls its optional action, so a missing
 * action leaves a button that only closes the dialog. The single-action form hands its callback
 * straight to the builder and blocks cancelling, so the dialog can only be left through that
 * button. Each non-extension overload forwards its arguments unchanged to the extension of the
 * same name.
 */
package com.lanleza.android.utils.extension

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * A message with one OK button; positiveAction runs when it is pressed.
 */
fun Context.showPopupMessage(title: String? = null, message: String?, positiveAction: (() -> Unit)? = null) {
    // With no positiveAction, the OK button only dismisses the dialog.
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            positiveAction?.invoke()
        }
        .show()
}

@JvmName("showPopupMessageOf")
fun showPopupMessage(context: Context, title: String?, message: String?) = context.showPopupMessage(title, message)

/**
 * Same dialog as showPopupMessage with no action, so OK only closes it.
 */
fun Context.showAlertMessage(title: String?, message: String?) = showPopupMessage(title, message)

@JvmName("showAlertMessageOf")
fun showAlertMessage(context: Context, title: String?, message: String?) = context.showAlertMessage(title, message)

/**
 * A question with a positive and a negative button; each runs its action, if any, and closes the
 * dialog.
 */
fun Context.showAlertActionMessage(
    message: String,
    title: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    positiveAction: (() -> Unit)? = null,
    negativeAction: (() -> Unit)? = null
) {
    // A null positiveText falls back to OK, and a null negativeText falls back to Batal.
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText ?: "OK") { dialog, _ ->
            dialog.dismiss()
            positiveAction?.invoke()
        }
        .setNegativeButton(negativeText ?: "Batal") { dialog, _ ->
            dialog.dismiss()
            negativeAction?.invoke()
        }
        .show()
}

/**
 * Takes the same arguments and defaults as the extension, in the same order, with the context
 * first.
 */
@JvmName("showAlertActionMessageOf")
fun showAlertActionMessage(
    context: Context,
    message: String,
    title: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    positiveAction: (() -> Unit)? = null,
    negativeAction: (() -> Unit)? = null
) = context.showAlertActionMessage(message, title, positiveText, negativeText, positiveAction, negativeAction)

/**
 * One button and no way around it: the dialog cannot be cancelled, positiveAction gets the
 * dialog and closes it itself.
 */
fun Context.showAlertSingleActionMessage(
    message: String,
    title: String?,
    positiveAction: (DialogInterface, Int) -> Unit,
    positiveText: String = "OK"
) {
    // positiveText defaults to OK, and the callback gets the DialogInterface and the button's
    // which value directly from the builder.
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(positiveText, positiveAction)
        .show()
}

@JvmName("showAlertSingleActionMessageOf")
fun showAlertSingleActionMessage(
    context: Context,
    message: String,
    title: String?,
    positiveAction: (DialogInterface, Int) -> Unit,
    positiveText: String = "OK"
) = context.showAlertSingleActionMessage(message, title, positiveAction, positiveText)

/**
 * Three buttons; a button without an action only closes the dialog.
 */
fun Context.showAlertNeutralActionMessage(
    message: String,
    title: String?,
    positiveText: String,
    negativeText: String,
    neutralText: String,
    positiveAction: (() -> Unit)? = null,
    negativeAction: (() -> Unit)? = null,
    neutralAction: (() -> Unit)? = null
) {
    // All three button texts are required, unlike showAlertActionMessage, which has fallbacks for
    // two of them.
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText) { dialog, _ ->
            dialog.dismiss()
            positiveAction?.invoke()
        }
        .setNegativeButton(negativeText) { dialog, _ ->
            dialog.dismiss()
            negativeAction?.invoke()
        }
        .setNeutralButton(neutralText) { dialog, _ ->
            dialog.dismiss()
            neutralAction?.invoke()
        }
        .show()
}
