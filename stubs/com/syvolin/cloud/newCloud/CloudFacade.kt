// TEMP shared: stand-in for the first-commit CloudFacade (another part brings the real one in),
// with only what the cloud video screens need: the component, built in init from the app's
// AppComponent, and the repository and image store that init readies. Dropped at merge.
package com.syvolin.cloud.newCloud

import com.syvolin.base.BaseApplication
import com.syvolin.base.component.AppComponent
import com.syvolin.cloud.newCloud.image.CloudDeviceSync
import com.syvolin.cloud.newCloud.image.CloudRepository

object CloudFacade {
    @JvmStatic
    lateinit var component: CloudComponent

    fun init(appComponent: AppComponent, testMode: Boolean) {
        component = TempCloudComponent(appComponent)
        CloudRepository.getInstance().registerEventBus()
        CloudDeviceSync.getInstance().init(BaseApplication.getInstance())
    }
}
