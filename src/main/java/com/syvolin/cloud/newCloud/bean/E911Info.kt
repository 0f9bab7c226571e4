/*
 * Progress and service info have defaults, but the third field must always be supplied.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class E911Info(
        var progress: Int = 0,
        var service: E911ServiceInfo = E911ServiceInfo(),
        var noonlight: NoonlightInfo
)
