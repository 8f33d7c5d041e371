/*
 * Holds the title and value text shown by one pot menu row.
 */
package com.lanleza.android.modules.view

data class RowItemMenuPot(var title: String, var value: String)
