package com.dorvania.yicamera.bean

import java.io.Serializable

/**
 * A service product the purchase page submitted (its id, type, subtype, price, currency, service
 * time and whether it records all day), handed to the purchase screen.
 */
class CloudStorageInfo : Serializable {
    var productId: Int = 0
    var productType: Int = 0
    var productSubtype: Int = 0
    var productPrice: Double = 0.0
    var currency: String? = null
    var serviceTime: Int = 0
    var supportAllDay: Boolean = false
}
