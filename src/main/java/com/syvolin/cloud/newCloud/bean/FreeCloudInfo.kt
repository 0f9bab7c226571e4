/*
 * Holds a free cloud-service offer's terms, expiry and uid, and none of its fields has a default.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class FreeCloudInfo (
        var isActive: Int,
        var serviceCycle: Int,
        var serviceLoop: Int,
        var serviceMax: Int,
        var serviceType: Int,
        var expiredTime: Long,
        var description: String,
        var uid: String
) {
    /**
     * True only when isActive equals exactly 1.
     */
    fun shouldActive(): Boolean {
        return isActive == 1
    }
}
