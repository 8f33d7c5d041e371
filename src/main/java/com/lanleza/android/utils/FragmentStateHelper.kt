/*
 * Keeps fragment saved states by key, so a fragment can be recreated with its earlier state.
 * saveState must run while the fragment is added; restoreState applies only before it is added
 * again.
 */
package com.lanleza.android.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentStateHelper(val fragmentManager: FragmentManager) {

    private val fragmentSavedStates: MutableMap<String, Fragment.SavedState?> = mutableMapOf()

    fun restoreState(fragment: Fragment, key: String) {
        val savedState = fragmentSavedStates[key]
        if (savedState != null && !fragment.isAdded) {
            fragment.setInitialSavedState(savedState)
        }
    }

    fun saveState(fragment: Fragment, key: String) {
        if (fragment.isAdded) {
            // Overwrites any earlier state under the same key.
            fragmentSavedStates[key] = fragmentManager.saveFragmentInstanceState(fragment)
        }
    }
}
