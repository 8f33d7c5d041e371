/*
 * Collects fragment tags as bulleted lines through chained contain calls and returns them from
 * trace.
 */
package com.lanleza.android.utils

class ActivityFragments {
    private val sb = StringBuilder()

    fun contain(fragmentTag: String): ActivityFragments {
        sb.append("∙ $fragmentTag\n")
        return this
    }

    fun trace(): String {
        return sb.toString()
    }
}
