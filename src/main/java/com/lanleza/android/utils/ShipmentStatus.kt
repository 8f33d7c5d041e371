/*
 * Lists the shipment stages, each carrying its lowercase text value.
 */
package com.lanleza.android.utils

enum class ShipmentStatus(val status: String) {
    NEW("new"),
    DELIVERY("delivery"),
    FINISH("finish")
}
