/*
 * Process-wide singleton, created through a private holder object, whose account name, app
 * parameters and cloud repository are filled in by dependency injection.
 */
package com.syvolin.cloud.account

import com.syvolin.base.component.AppParams
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.api.CloudRepository

class CloudAccount private constructor() {
    /**
     * 账户名字
     */
    lateinit var accountName: String

    lateinit var appParams: AppParams

    lateinit var cloudService: CloudRepository

    fun register() {
        // This must run before appParams or cloudService are read, or those lateinit properties
        // throw.
        CloudFacade.component.inject(this)
    }

    companion object {
        /**
         * 获取单例
         */
        val instance: CloudAccount = InstanceHolder.instance
    }


    /**
     * 单例实例持有
     */
    private object InstanceHolder {
        val instance = CloudAccount()
    }
}
