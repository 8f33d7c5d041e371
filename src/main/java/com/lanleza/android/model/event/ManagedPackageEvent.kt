/*
 * Holds a reassignable list typed Any, so readers must cast each element.
 */
package com.lanleza.android.model.event

data class ManagedPackageEvent(
    var packages: List<Any>
)
