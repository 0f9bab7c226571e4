/*
 * Wraps a mutable results list of NearbyAddressInfo entries, initially empty.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class NearbyAddressList (
        /**配置的服务地址列表*/
        var results: MutableList<NearbyAddressInfo> = mutableListOf(),
)
