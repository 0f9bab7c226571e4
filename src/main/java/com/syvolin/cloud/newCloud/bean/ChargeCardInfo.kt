/*
 * Holds a card's activeTime and expiredTime, pw, service settings, skuId, status and used count.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java object serialization.
 */
@Keep
data class ChargeCardInfo(
    var activeTime: Long,
    var expiredTime: Long,
    var pw: String,
    var serviceCycle: Int,
    var serviceLoop: Int,
    var serviceMax: Int,
    var serviceType: Int,
    var skuId: Long,
    var status: Int,
    var used: Int,
    var serviceDay: Int
): Serializable
