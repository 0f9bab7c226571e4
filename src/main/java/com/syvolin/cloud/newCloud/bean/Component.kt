/*
 * Holds one address component's long and short names and type tags, all defaulting to empty.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class Component(
    var long_name: String = "",
    var short_name: String = "",
    var types: MutableList<String> = mutableListOf()
)
