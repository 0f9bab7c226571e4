/*
 * Gives the host app one entry point for starting the cloud module and sharing settings with its
 * screens. init builds the Dagger graph, stores it in component, registers the account, upgrade
 * API and repository, then loads the server parameters file and starts device sync. It ends by
 * setting moduleConfig to defaults. Everything else here reads that shared state, so init must run
 * first.
 */
package com.syvolin.cloud.newCloud

import com.syvolin.base.BaseApplication
import com.syvolin.base.component.AppComponent
import com.syvolin.base.http.ServerInfo
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.account.CloudAccount
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.newCloud.image.AppUpgradeApi
import com.syvolin.cloud.newCloud.image.CloudDeviceSync
import com.syvolin.cloud.newCloud.image.CloudRepository

// 对外暴露的接口，通过该接口界面初始化以及
// 界面和业务层通讯
object CloudFacade {

    /**
     * Set only inside init; reading it earlier, for example through reset, throws
     * UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var component: CloudComponent

    /**
     * Assigned a fresh default ModuleConfig as the last step of init, so the host must change its
     * fields after init, or its values are replaced.
     */
    lateinit var moduleConfig: ModuleConfig

    data class ModuleConfig(
        var needBuy:Boolean = false,
        var needStore:Boolean = true,
        var platform:String = "yihome",
        var wechatKey:String = "",
        var singleHome:Boolean = false,
        /** The region the host app serves (the playback tab compares it with CloudConfig's). */
        var region:String = ""
    ) {
        /**
         * Whether the host is a single-home app, which takes a finished payment back itself
         * (CloudPaymentEvent) instead of opening the cloud management screens.
         */
        fun isSingleHome() = singleHome
    }

    /**
     * Chooses between the test and release parameter files in init.
     */
    var testMode = false
    var shareManager:IShareManager? = null
    // 外部提供图片信息
    var imageSource: CloudImageSource? = null

    /**
     * Clears the repository's cached state and then queries the image manager's readiness.
     */
    fun reset() {
        CloudRepository.getInstance().reset()
        component.cloudRepository.isCloudDataReady()
    }


    fun init(appComponent: AppComponent,
             testMode: Boolean) {
        this.testMode = testMode
        DaggerCloudComponent.factory().create(appComponent)
        DaggerCloudComponent
            .factory()
            .create(appComponent).apply {
                // Assigned before the registrations below, so the graph is already published when
                // they run.
                component = this
                CloudAccount.instance.register()
                AppUpgradeApi.getInstance().init()
                CloudRepository.getInstance().registerEventBus()

            }

        // Picks the parameters file by server location and mode; for example, CHINA with testMode
        // true loads china_params/cloud_params_test_only.json, and any other location with
        // testMode false loads params/cloud_params_release.json.
        if (appComponent.serverInfo.serverLocation == ServerInfo.ServerLocation.CHINA) {
            AppLogger.d("load china path")
            appComponent.appParams.load(
                BaseApplication.getInstance(),
                    if (testMode) "china_params/cloud_params_test_only.json" else "china_params/cloud_params_release.json"
            )
            AppLogger.d("load buy url = "+ appComponent.appParams.get(CloudConfig.PARAMS.getPurchasePathKey()))
            AppLogger.d("load path = "+ appComponent.appParams.toString())
        } else {
            //海外的
            AppLogger.d("load international path")
            appComponent.appParams.load(BaseApplication.getInstance(), if (testMode) "params/cloud_params_test_only.json" else "params/cloud_params_release.json")
            AppLogger.d("load international url = "+ appComponent.appParams.get(CloudConfig.PARAMS.getPurchasePathKey()))
            AppLogger.d("load international path = "+ appComponent.appParams.toString())
        }

        CloudDeviceSync.getInstance().init(BaseApplication.getInstance())

        moduleConfig = ModuleConfig()
    }
}
