/*
 * Pairs a place_id with its description; empty-string defaults allow a no-argument constructor.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class AddressInfo(
    var place_id: String = "",
    var description: String = ""
)
