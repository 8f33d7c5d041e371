/*
 * Contract for moving forward to a tagged fragment or back to the previous one.
 */
package com.lanleza.android.modules.validasiBerat

import androidx.fragment.app.Fragment

interface NavigationProtocol {
    fun gotoNextFragment     (fragment: Fragment, tag: String)
    fun gotoPreviousFragment ()
}
