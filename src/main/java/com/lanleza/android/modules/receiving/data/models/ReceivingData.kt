/*
 * Declares a data-layer type that adds nothing to ReceivingEntity, so it inherits all behaviour
 * unchanged.
 */
package com.lanleza.android.modules.receiving.data.models

import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity

class ReceivingData : ReceivingEntity()
