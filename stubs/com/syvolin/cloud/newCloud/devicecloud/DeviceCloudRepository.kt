package com.syvolin.cloud.newCloud.devicecloud

import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.DeviceStatus

/**
 * TEMP (part purchase): the members PayResultActivity uses of the first-commit
 * DeviceCloudRepository (left out of this part): the app's cached devices.
 */
class DeviceCloudRepository private constructor() {
    companion object {
        private val shared = DeviceCloudRepository()

        @JvmStatic
        fun getInstance(): DeviceCloudRepository = shared
    }

    fun getDeviceList(): List<DeviceStatus> =
        BaseApplication.getInstance().appComponent.deviceManager.getCachedDevices()
}
