/*
 * Hooks a screen implements to set up its toolbar and handle back taps.
 */
package com.lanleza.android.modules.view

interface CustomToolbar {
    fun setupToolbar()
    fun didTapToolbarBackButton()
}
