/*
 * One-method contract that an implementer fulfils to react to a back-button press.
 */
package com.lanleza.android.modules.view

interface ActivityEventProtocol {
    fun didPressBackButton()
}
