/*
 * Single shared access point for device status. It reads through a DeviceManager that the
 * CloudFacade component injects when the one instance is built; callers get that instance with
 * getInstance and query one device by uid or the cached list.
 */
package com.syvolin.cloud.newCloud.devicecloud

import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.cloud.newCloud.CloudFacade

class DeviceCloudRepository private constructor() {

    /**
     * Source of the device data
     */
    lateinit var deviceDataSource : DeviceManager

    /**
     * Injection must finish here, because reading deviceDataSource before it is set throws
     * UninitializedPropertyAccessException.
     */
    init {
        CloudFacade.component.inject(this)
    }

    companion object {
        private val shared = SingletonHolder.getInstance()

        @JvmStatic
        fun getInstance(): DeviceCloudRepository {
            return shared
        }
    }

    private object SingletonHolder{
        private val instance = DeviceCloudRepository()
        fun getInstance(): DeviceCloudRepository {
            return instance
        }
    }

    fun getDeviceInfo(uid: String) : DeviceStatus? {
        return deviceDataSource.findDevice(uid)
    }

    fun getDeviceList() : List<DeviceStatus> {
        return deviceDataSource.getCachedDevices()
    }

    fun updateDeviceList(list: List<DeviceStatus>) {
    }

}
