/*
 * Wraps one DetailInfo in the required field result.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class AddressDetail(
    var result: DetailInfo
)
