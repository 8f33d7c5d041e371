/*
 * Lists the two display styles, TABLE and LIST.
 */
package com.lanleza.android.utils

enum class AdapterStyle {
    TABLE, LIST
}
