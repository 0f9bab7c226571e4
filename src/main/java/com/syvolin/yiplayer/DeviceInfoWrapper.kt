/*
 * Wraps a DeviceStatus for list screens, adding selected and editing flags on top of it. Kotlin
 * class delegation forwards every DeviceStatus member that is not overridden to deviceInfo, and
 * most overrides here also forward. No device field is copied, so each getter reads deviceInfo
 * live and shows changes made through it or through refresh.
 */
package com.syvolin.yiplayer

import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceStatus

class DeviceInfoWrapper(val deviceInfo: DeviceStatus) : DeviceStatus by deviceInfo {

    /**
     * Selection and edit state live only in the wrapper; a new wrapper around the same device
     * starts with both false.
     */
    var selected: Boolean = false
    var editing: Boolean = false

    /**
     * True only when the signal level is exactly 1, for example 0 or 2 give false; the value comes
     * from deviceInfo through getSignalLevel.
     */
    fun isPrimaryType(): Boolean = getSignalLevel() == 1

    override fun isShared(): Boolean = TODO("Not yet implemented")

    /**
     * Reads isEnabled of the wrapped device, not isOnline or isConnected.
     */
    fun isAvailable(): Boolean = deviceInfo.isEnabled()

    override fun supportsFeature(feature: DeviceFeature): Boolean = deviceInfo.supportsFeature(feature)

    override fun hasCapability(capability: String?): Boolean = deviceInfo.hasCapability(capability)

    override fun getUid(): String = deviceInfo.uid

    fun getNickName(): String = deviceInfo.nickname

    override fun getModel(): String = deviceInfo.model

    fun getDid(): String = deviceInfo.roomName

    fun getViewPassword(): String = deviceInfo.password

    fun getLastDeviceSnapPath(): String = deviceInfo.macAddress

    fun getLastBlurDeviceSnapPath(): String = deviceInfo.model

    override fun isOnline(): Boolean = deviceInfo.isOnline()

    override fun isStandby(): Boolean = deviceInfo.isStandby()

    override fun getSignalLevel(): Int = deviceInfo.getSignalLevel()

    override fun getBatteryLevel(): Int = deviceInfo.getBatteryLevel()

    fun isCharging(): Boolean = false

    override fun isLocked(): Boolean = deviceInfo.isLocked()

    override fun isMotionDetected(): Boolean = deviceInfo.isMotionDetected()

    override fun isConnected(): Boolean = deviceInfo.isConnected()

    override fun isBound(): Boolean = deviceInfo.isBound()

    fun getLastOnlineTime(): Long = deviceInfo.lastSeenTime

    override fun isRecording(): Boolean = deviceInfo.isRecording()

    override fun isOpen(): Boolean = deviceInfo.isOpen()

    override fun getDeviceType2(): Int = deviceInfo.getDeviceType2()

    override fun isFavorite(): Boolean = deviceInfo.isFavorite()

    override fun getCreateTime(): Long = deviceInfo.getCreateTime()

    override fun getChannelCount(): Int = deviceInfo.getChannelCount()

    override fun matchesKeyword(keyword: String?): Boolean = false

    override fun supportsNightVision(): Boolean = deviceInfo.supportsNightVision()

    /**
     * Forwards refresh; because the wrapper caches nothing, its getters reflect the refreshed
     * values.
     */
    override fun refresh() {
        deviceInfo.refresh()
    }
}
