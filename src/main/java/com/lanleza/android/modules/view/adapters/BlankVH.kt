/*
 * Holder whose bind ignores its String item and only writes a fixed log message.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import com.lanleza.android.utils.Sout

class BlankVH( val view: View): BaseViewHolder<String>(view) {
    override fun bind(item: String) {
        Sout.log("Blank","Lalalala")
    }
}
