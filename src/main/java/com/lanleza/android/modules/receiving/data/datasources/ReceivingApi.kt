/*
 * Receiving's API type, declaring nothing beyond what ServiceApi already brings.
 */
package com.lanleza.android.modules.receiving.data.datasources

import com.lanleza.android.utils.networking.ServiceApi

interface ReceivingApi: ServiceApi
