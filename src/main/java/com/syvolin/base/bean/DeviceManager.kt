package com.syvolin.base.bean

import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice

interface DeviceManager {
    fun getCachedDevices(): List<DeviceStatus>
    fun getOnlineDevices(): List<DeviceStatus>
    fun getDevices():List<DeviceStatus>
    fun getBoundDevices(): List<DeviceStatus>

    /**
     * Nullable result, so callers must handle an unknown device id.
     */
    fun findDevice(deviceId: String): DeviceStatus?
    
    fun getOrder(deviceId: String): ServiceOrder

    /**
     * Results arrive through the observer, not a return value. Failures reach onError, which
     * ResultObserver logs by default.
     */
    fun fetchDeviceInfo(devId:String,key:String, result: ResultObserver<AlertSwitchInfo>)

    /**
     * The camera's timelapse on the cloud: started with its end time (epoch seconds) and the
     * video's length (seconds), stopped by uid.
     */
    fun startTimelapsedPhotography(uid: String, endTime: String, interval: String, result: ResultObserver<Boolean>)
    fun stopTimelapsedPhotography(uid: String, type: String, result: ResultObserver<Boolean>)

    fun toP2PDevice(deviceStatus: DeviceStatus): P2PDevice
    fun toAntsCamera(device:P2PDevice):AntsCamera
}
