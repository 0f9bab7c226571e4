/*
 * Holds a list of Component entries; the default is a new empty mutable list per instance.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class DetailInfo(
    var address_components: MutableList<Component> = mutableListOf()
)
