/*
 * Hooks for showing an info message and reacting to its reload button.
 */
package com.lanleza.android.modules.view

interface InfoMessageLayout {

    fun setupMessageInfoLayout()
    fun showMessageInfo(state:Boolean,message:String = "")
    fun didTapReloadBtn()
}
