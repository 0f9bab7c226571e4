// TEMP shared: stands in for the first-commit com.syvolin.cloud.newCloud.CloudFacade (another
// part's file, not in this branch's build) with only the members the E911 part reads: testMode
// and moduleConfig. Dropped at merge in favour of the real file.
package com.syvolin.cloud.newCloud

object CloudFacade {

    lateinit var moduleConfig: ModuleConfig

    data class ModuleConfig(
        var needBuy: Boolean = false,
        var needStore: Boolean = true,
        var platform: String = "yihome",
        var wechatKey: String = ""
    )

    var testMode = false
}
