/*
 * Holds a place id and its readable description, both empty by default.
 */
package com.syvolin.cloud.e911.bean

import androidx.annotation.Keep

@Keep
data class GoogleAddress(
    var placeId: String = "",
    var description: String = ""
)
