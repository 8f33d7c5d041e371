/*
 * Holds a value and passes each newly assigned value to one bound listener.
 */
package com.lanleza.android.viewModels

import kotlin.properties.Delegates

class Box<T>(value: T) {
    var listener: ((T)-> Unit)? = null

    var value: T by Delegates.observable(value){
        _,_,new ->
        listener?.invoke(new)
    }

    init {
        this.value = value
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun bind(listener: (T) -> Unit) {
        this.listener = listener
    }

    fun unbind() {
        this.listener = null
    }
}
