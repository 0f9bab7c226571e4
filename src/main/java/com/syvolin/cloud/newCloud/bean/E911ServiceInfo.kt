/*
 * Holds an E911 service's validity window and integer state, defaulting to zero.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class E911ServiceInfo (
        /**有效开始时间*/
        var startTime: Long = 0,
        /**有效结束时间*/
        var endTime: Long = 0,
        /**服务状态*/
        var state: Int = 0,
)
