/*
 * Lists loading and unloading, each carrying its lowercase string form in type.
 */
package com.lanleza.android.model

enum class PotType(val type: String) {
    LOADING("loading"),
    UNLOADING("unloading")
}
