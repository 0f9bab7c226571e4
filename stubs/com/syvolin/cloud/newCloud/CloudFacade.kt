package com.syvolin.cloud.newCloud

import com.syvolin.base.component.AppComponent
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivityInjector
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivityInjector
import com.syvolin.cloud.newCloud.image.CloudImageManager
import com.syvolin.cloud.newCloud.image.CloudRepository

/**
 * TEMP (part "image"): the first-commit CloudFacade, CloudComponent and DaggerCloudComponent
 * belong to another part; this holds just what the image index and download screens use.
 */
object CloudFacade {
    @JvmStatic
    lateinit var component: CloudComponent

    var imageSource: CloudImageSource? = null

    fun init(appComponent: AppComponent, testMode: Boolean) {
        CloudRepository.getInstance().registerEventBus()
        val imageManager = CloudImageManager(appComponent.account, appComponent.deviceManager)
        component = object : CloudComponent {
            override val cloudRepository: CloudImageManager = imageManager

            override fun inject(activity: CloudImageIndexActivity) {
                CloudImageIndexActivityInjector.injectCloudQuery(activity, imageManager)
                CloudImageIndexActivityInjector.injectDeviceRepository(activity, appComponent.deviceManager)
                CloudImageIndexActivityInjector.injectDateFormatter(activity, appComponent.account)
            }

            override fun inject(activity: CloudVideoDownloadActivity) {
                CloudVideoDownloadActivityInjector.injectUserInfoManager(activity, appComponent.deviceManager)
                CloudVideoDownloadActivityInjector.injectCloudAccountManager(activity, appComponent.account)
                CloudVideoDownloadActivityInjector.injectStatisticsManager(activity, appComponent.getBuilderProvider())
            }
        }
    }
}

interface CloudComponent {
    val cloudRepository: CloudImageManager

    fun inject(activity: CloudImageIndexActivity)

    fun inject(activity: CloudVideoDownloadActivity)
}
