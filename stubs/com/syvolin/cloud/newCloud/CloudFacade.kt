package com.syvolin.cloud.newCloud

import com.syvolin.base.BaseApplication
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.newCloud.pay.PayResultActivity

/**
 * TEMP (part purchase): the members the purchase screens use of the first-commit CloudFacade
 * (left out of this part), until its owner brings it in. The component injects from the app's
 * appComponent.
 */
object CloudFacade {
    @JvmField
    var component: CloudComponent = object : CloudComponent {
        override fun inject(payResultActivity: PayResultActivity) {
            val appComponent = BaseApplication.getInstance().appComponent
            CloudRepository.getInstance().registerEventBus()
            com.syvolin.cloud.newCloud.pay.PayResultActivityInjector.injectPayOrderInfo(
                payResultActivity, CloudRepository.getInstance().cloudService)
            com.syvolin.cloud.newCloud.pay.PayResultActivityInjector.injectBean(payResultActivity, appComponent.account)
        }
    }

    var moduleConfig: ModuleConfig = ModuleConfig()

    data class ModuleConfig(
        var needBuy: Boolean = false,
        var needStore: Boolean = true,
        var platform: String = "yihome",
        var wechatKey: String = ""
    ) {
        fun isSingleHome(): Boolean = false
    }

    var shareManager: IShareManager? = null
}
