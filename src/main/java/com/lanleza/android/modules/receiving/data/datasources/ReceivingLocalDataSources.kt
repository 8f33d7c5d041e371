/*
 * Stores a single ReceivingEntity locally; loadData may return null, reset clears it.
 */
package com.lanleza.android.modules.receiving.data.datasources

import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity

interface ReceivingLocalDataSources {
    fun save(data : ReceivingEntity)
    fun loadData(): ReceivingEntity?
    fun reset()
}
