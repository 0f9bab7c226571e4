// TEMP shared: stand-in for DaggerCloudComponent's injection of the cloud video screens (another
// part brings the real graph in), through their members injectors and the app's AppComponent.
// Dropped at merge.
package com.syvolin.cloud.newCloud

import com.syvolin.base.component.AppComponent
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity
import com.syvolin.cloud.newCloud.activity.CloudVideoActivityInjector
import com.syvolin.cloud.newCloud.api.CloudApi
import com.syvolin.cloud.newCloud.api.CloudRepository
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragmentMembersInjector
import com.syvolin.cloud.newCloud.image.CloudImageManager

class TempCloudComponent(private val app: AppComponent) : CloudComponent {
    private val imageManager by lazy { CloudImageManager(app.account, app.deviceManager) }
    private val repository by lazy {
        CloudRepository(app.getGson().baseHttp.retrofit.create(CloudApi::class.java), app.getGson())
    }

    override fun inject(activity: CloudVideoActivity) {
        CloudVideoActivityInjector.injectDeviceManager(activity, app.deviceManager)
        CloudVideoActivityInjector.injectAppParams(activity, app.appParams)
    }

    override fun inject(fragment: CloudVideoFragment) {
        CloudVideoFragmentMembersInjector.injectCloudPresenter(fragment, repository)
        CloudVideoFragmentMembersInjector.injectUserInfo(fragment, app.getBuilderProvider())
        CloudVideoFragmentMembersInjector.injectDeviceInfo(fragment, app.deviceManager)
        CloudVideoFragmentMembersInjector.injectConfig(fragment, app.account)
        CloudVideoFragmentMembersInjector.injectVideoModel(fragment, imageManager)
        CloudVideoFragmentMembersInjector.injectPlayer(fragment, app.appParams)
        CloudVideoFragmentMembersInjector.injectHelper(fragment, app.getGson())
    }
}
