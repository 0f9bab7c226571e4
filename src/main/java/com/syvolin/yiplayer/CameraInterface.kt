/*
 * Declares what the player module needs from its host app: account identity, P2P camera creation
 * and connection control, TNP server refresh, cloud recording queries and edits, snapshots and
 * frame saving, and device setting commands. PlayerInjector keeps one implementation in
 * cameraInterface after init, so the player code reaches the host only through it. Most calls
 * return nothing, and results come back later through Callback or ResultCallback arguments. Some
 * methods take a nullable DeviceStatus and must cope with having no current device.
 */
package com.syvolin.yiplayer

import android.content.Context
import com.dorvania.yicamera.bean.FlowInfo
import com.tutk.IOTC.AVFrame
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.DeviceUpdateInfo
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.listener.PlayerCallback
import org.json.JSONObject

interface CameraInterface {
    fun getUserId(): String

    fun registerListener(playerCallback: PlayerCallback)

    fun requestDeviceSetting(deviceInfo: DeviceStatus, str: String, callback: Callback<String?>)

    fun reconnect()

    fun disconnect()
    fun pause()
    fun resume()

    /**
     * Builds the AntsCamera object for a P2P device; requestCameraInfo and updateTnpInfo then take
     * that camera.
     */
    fun createCamera(device: P2PDevice): AntsCamera

    /**
     * TNP cameras: asks the cloud again for the camera's TNP server and key (refreshTnpInfo, or
     * updateTnpInfo with the camera to update), or marks them to be asked before the next connect.
     */
    fun refreshTnpInfo(uid: String)

    fun setNeedUpdateTnpInfo(need: Boolean)

    /**
     * The callback is nullable, so a caller can start the update without waiting for its result.
     */
    fun updateTnpInfo(camera: AntsCamera, uid: String, callback: Callback<String?>?)

    /** Keeps the P2P mode and network type the camera last connected over. */
    fun saveP2pTypeInfo(context: Context, uid: String, p2pType: String, networkType: Int)

    fun loadCloudList(callback: ResultCallback<List<RingMessage>>)

    /**
     * Results arrive through CloudRecordCallback, which is plain ResultCallback, with a nullable
     * list; limit, offset and page are passed through to the implementation as given.
     */
    fun queryCloudRecords(
        deviceId: String,
        sendToRemote: Boolean,
        timezone: String,
        eventIds: List<Int>,
        slotId: Long,
        limit: Long,
        offset: Int,
        page: Int,
        callback: CloudRecordCallback<List<CloudRecord>?>
    )

    fun updateCloudRecord(
        id: String,
        record: CloudRecord,
        callback: ResultCallback<Boolean>
    )

    fun removeCloudRecord(record: CloudRecord)

    fun removeCachedPath(cachePath: String)

    fun saveSnapshot(data: AVFrame, deviceInfo: DeviceStatus?)

    fun requestCameraInfo(camera: AntsCamera, paramString: String, callback: Callback<JSONObject?>)

    fun requestStringResult(deviceInfo: DeviceStatus, callback: Callback<String?>)

    fun requestJsonResult(deviceInfo: DeviceStatus, pincode: String, callback: Callback<JSONObject?>)

    fun checkFirmwareUpdate(deviceInfo: DeviceStatus, info: DeviceUpdateInfo, callback: Callback<DeviceUpdateInfo>)

    fun setKeepScreenOn(on: Boolean)

    fun setZoomLevel(level: Double, direction: String)

    fun setSoundEnabled(deviceInfo: DeviceStatus, enable: Boolean)

    fun setStreamQuality(quality: Int, deviceInfo: DeviceStatus?)

    fun setAudioEnabled(muted: Boolean)

    fun setLightEnabled(deviceInfo: DeviceStatus, on: Boolean)

    fun sendControlCommand(device: DeviceStatus, cmd: Byte)

    fun saveVideoFrame(frame: AVFrame?, deviceInfo: DeviceStatus?)

    fun setPlaybackSpeed(speed: Int, deviceInfo: DeviceStatus?)

    fun setDoorbellMode(deviceInfo: DeviceStatus, on: Boolean)

    fun setMotionDetection(deviceInfo: DeviceStatus, enable: Boolean)

    /**
     * Returns a new mutable list built from both inputs, so the caller may change it.
     */
    fun combineList(rateList: List<String>, antssRecords: List<Int>): MutableList<String>

    fun setRecordingEnabled(deviceInfo: DeviceStatus, enable: Boolean)

    fun setDeviceStatus(deviceInfo: DeviceStatus, status: Int)

    fun stopStream(deviceInfo: DeviceStatus)

    fun getFormattedTitle(context: Context, preferenceKey: String, defaultValue: String): String

    fun clearCache()

    fun parseDeviceInfo(deviceInfo: DeviceStatus, resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp): String

    fun saveSettingValue(context: Context, preferenceKey: String, value: String, defaultValue: Int)

    fun getP2PDevice(deviceInfo: DeviceStatus): P2PDevice

    fun isPlaying(): Boolean

    fun fetchDeviceInfo(deviceStatus: DeviceStatus, callback: Callback<FlowInfo>)
}

/** One cloud recording of a camera, as the host lists and updates it. */
typealias CloudRecord = com.syvolin.base.bean.SeekBarEvent

/**
 * A bare alias, so any ResultCallback of the same type can be passed where a CloudRecordCallback
 * is expected.
 */
typealias CloudRecordCallback<T> = ResultCallback<T>
