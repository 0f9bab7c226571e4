/*
 * Names one configured service address by name and place_id, both defaulting empty.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class NearbyAddressInfo (
        /**配置的服务地址名称*/
        var name: String ="",
        /**配置的服务地址ID*/
        var place_id: String ="",
)
