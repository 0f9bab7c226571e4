/*
 * Declares the dependency graph for the cloud module. A factory builds it from the host app's
 * AppComponent, it exposes the shared CloudImageManager, and it fills the injected fields of the
 * listed repositories, account, API and screens, which must each call the matching inject overload
 * before using those fields.
 */
package com.syvolin.cloud.newCloud

import com.syvolin.base.component.AppComponent
import com.syvolin.cloud.account.CloudAccount
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity
import com.syvolin.cloud.newCloud.activity.CloudManageFragment
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity
import com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository
import com.syvolin.cloud.newCloud.fragment.CloudMyFragment
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment
import com.syvolin.cloud.newCloud.image.AppUpgradeApi
import com.syvolin.cloud.newCloud.image.CloudImageManager
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.newCloud.pay.PayResultActivity
import dagger.Component

interface CloudComponent {

    /**
     * Singleton image manager, provided by CloudModule's provideCloudRepository and read by
     * CloudFacade.reset.
     */
    val cloudRepository: CloudImageManager

    fun inject(repository: DeviceCloudRepository)

    fun inject(activity: CloudImageIndexActivity)

    fun inject(activity: CloudVideoActivity)

    fun inject(repository: CloudRepository)

    fun inject(account: CloudAccount)

    fun inject(api: AppUpgradeApi)

    fun inject(cloudMyFragment: CloudMyFragment)

    fun inject(cloudManageFragment: CloudManageFragment)

    fun inject(cloudVideoFragment: CloudVideoFragment)

    fun inject(activity: CloudManagementServiceManageActivity)

    fun inject(cloudVideoDownloadActivity: CloudVideoDownloadActivity)

    fun inject(payResultActivity: PayResultActivity)

    /**
     * The only way to build the graph; CloudFacade.init calls it with the host's AppComponent,
     * which supplies Account, DeviceManager and HttpEngine.
     */
    @Component.Factory
    interface Factory{

        fun create(appComponent: AppComponent): CloudComponent

    }
}
