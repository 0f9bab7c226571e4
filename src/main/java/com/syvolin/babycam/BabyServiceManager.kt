package com.syvolin.babycam

import android.app.Activity
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.cloud.newCloud.image.CloudRepository

/**
 * The baby service's purchase.
 */
object BabyServiceManager {
    /**
     * Opens the purchase page when the account has a camera that supports the baby service;
     * without one there is nothing to buy it for.
     */
    fun activeService(activity: Activity, deviceManager: DeviceManager) {
        if (deviceManager.getDevices().any { it.supportsFeature(DeviceFeature.babyCamSupport) }) {
            CloudRepository.getInstance().openPurchasePage()
        }
    }

    /**
     * The home tab's baby-care reminder: starts the free service of the camera uid (nickName, its
     * name), or opens the purchase page when no camera was found for it.
     */
    fun activeService(context: android.content.Context, uid: String, nickName: String) {
        if (uid.isEmpty()) {
            CloudRepository.getInstance().openPurchasePage()
        } else {
            CloudRepository.getInstance().activateFreeCloud(uid, nickName)
        }
    }
}
