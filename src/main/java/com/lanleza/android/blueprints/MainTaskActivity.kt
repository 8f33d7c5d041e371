/*
 * Declares one callback, mapContainedFragments, for implementing classes to supply.
 */
package com.lanleza.android.blueprints

interface MainTaskActivity {
    fun mapContainedFragments()
}
