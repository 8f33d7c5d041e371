/*
 * Read-only view of an Entity.PotTask for one row: a null ufn code shows as "-", and the container
 * count is the list's size.
 */
package com.lanleza.android.modules.POT

import com.lanleza.android.model.Entity

data class PotTaskViewModel(val element: Entity.PotTask = Entity.PotTask()) {
    fun getUfnCode(): String {
        return element.ufn.code ?: "-"
    }

    fun getTruckNumber(): String {
        return element.truck.code
    }

    fun getContainerCount(): Int {
        return element.containers.size
    }
}
