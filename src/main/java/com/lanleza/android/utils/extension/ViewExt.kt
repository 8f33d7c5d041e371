/*
 * Provides Kotlin shorthands for views: click and long-click listeners, visibility switches, a
 * whole-text change callback, and fades built on visible and gone. Several of them have
 * non-extension overloads that forward to the extension.
 */
package com.lanleza.android.utils.extension

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

infix fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }

@JvmName("clickOf")
fun click(target: View, actionFn: (View) -> Unit) = target.click(actionFn)

fun View.longClick(action: (View) -> Unit) = setOnLongClickListener {
    action(it)
    // Returning true marks the long click as consumed, so no plain click follows it.
    true
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("goneOf")
fun gone(view: View) = view.gone()

fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * action gets the whole text after every change.
 */
fun EditText.onTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence is passed on as an empty string.
        action(s?.toString() ?: "")
    }
    override fun afterTextChanged(s: Editable?) {}
})

val View.ctx: Context
    @JvmName("ctxOf") get() = context

fun View.getCtx(): Context = ctx

/**
 * Shows the view and fades it in from transparent.
 */
fun View.animateFadeIn(duration: Long) {
    // Alpha is reset first, so the fade always starts from transparent, even on a view that was
    // half faded.
    alpha = 0f
    visible()
    animate().alpha(1f).setDuration(duration)
}

/**
 * Fades the view out and hides it at the end.
 */
fun View.animateFadeOut(duration: Long) {
    // Gone at the end also frees the view's layout space.
    animate().alpha(0f).setDuration(duration).withEndAction { gone() }
}
