/*
 * A property delegate whose value can be assigned exactly once and read only after that
 * assignment.
 */
package com.lanleza.android.utils.extension

import kotlin.reflect.KProperty

class NotNullSingleValueVar<T> {

    private var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: throw IllegalStateException(property.name + " not initialized")
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // A second assignment throws, even if the value is the same.
        this.value = if (this.value == null) value else throw IllegalStateException(property.name + " already initialized")
    }
}
