package com.dorvania.yicamera.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorvania.yicamera.bean.FlowInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.FileUtil
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.DeviceUpdateInfo
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.Callback
import com.syvolin.yiplayer.CameraInterface
import com.syvolin.yiplayer.CloudRecord
import com.syvolin.yiplayer.CloudRecordCallback
import com.syvolin.yiplayer.RingMessage
import com.syvolin.yiplayer.listener.PlayerCallback
import com.tutk.IOTC.AVFrame
import com.tutk.IOTC.AVIOCTRLDEFs
import org.json.JSONObject
import java.io.FileOutputStream

/**
 * What the app does for the player module (PlayerInjector.cameraInterface): the cameras of the
 * user's devices, and snapshots and recordings written to the album folder.
 */
class PlayerCameraHost(private val context: Context) : CameraInterface {
    private val listeners = ArrayList<PlayerCallback>()
    private var recording: FileOutputStream? = null
    private var recordingPath: String? = null
    private var playing = false
    private var needUpdateTnpInfo = false

    override fun getUserId(): String = UserManager.getInstance().getUserId()

    override fun registerListener(playerCallback: PlayerCallback) {
        listeners.add(playerCallback)
    }

    override fun getP2PDevice(deviceInfo: DeviceStatus): P2PDevice = DeviceManager.getInstance().toP2PDevice(deviceInfo)

    override fun createCamera(device: P2PDevice): AntsCamera = CameraFactory.getAntsCamera(device)

    override fun refreshTnpInfo(uid: String) {
        needUpdateTnpInfo = true
    }

    override fun setNeedUpdateTnpInfo(need: Boolean) {
        needUpdateTnpInfo = need
    }

    override fun updateTnpInfo(camera: AntsCamera, uid: String, callback: Callback<String?>?) {
        val device = DeviceManager.getInstance().findDevice(uid)
        if (device == null) {
            callback?.onFailure(-1, "no device $uid")
            return
        }
        val p2pDevice = getP2PDevice(device)
        camera.updateTnpConnectInfo(p2pDevice.tnpServerString, p2pDevice.licenseKey)
        needUpdateTnpInfo = false
        callback?.onSuccess(p2pDevice.tnpServerString)
    }

    override fun saveP2pTypeInfo(context: Context, uid: String, p2pType: String, networkType: Int) {
        PreferenceHelper.getInstance().putString("P2P_TYPE_$uid", "$p2pType,$networkType")
    }

    /** Forgets the TNP server and key kept for the camera, so they are asked for again. */
    override fun removeCachedPath(cachePath: String) {
        PreferenceHelper.getInstance().putString("TNP_SEV_PREFIX_$cachePath", "")
        PreferenceHelper.getInstance().putString("TNP_KEY_PREFIX_$cachePath", "")
    }

    /** The camera's view password, as the device list holds it. */
    override fun requestStringResult(deviceInfo: DeviceStatus, callback: Callback<String?>) {
        callback.onSuccess(deviceInfo.password)
    }

    override fun saveSnapshot(data: AVFrame, deviceInfo: DeviceStatus?) {
        val bitmap = BitmapFactory.decodeByteArray(data.frmData, 0, data.frmData.size) ?: return
        val path = FileUtil.createFilePath(".jpg")
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        FileUtil.refreshFile(path)
    }

    /** Starts a recording in a new album file, or ends the one running and adds it to the album. */
    override fun setRecordingEnabled(deviceInfo: DeviceStatus, enable: Boolean) {
        if (enable) {
            if (recording != null) return
            recordingPath = FileUtil.createFilePath(".mp4")
            recording = FileOutputStream(recordingPath)
        } else {
            val out = recording ?: return
            out.close()
            recording = null
            FileUtil.refreshFile(recordingPath)
        }
    }

    /** Adds a frame to the recording running, if any. */
    override fun saveVideoFrame(frame: AVFrame?, deviceInfo: DeviceStatus?) {
        val out = recording ?: return
        if (frame != null) out.write(frame.frmData)
    }

    override fun isPlaying(): Boolean = playing

    override fun pause() {
        playing = false
    }

    override fun resume() {
        playing = true
    }

    override fun reconnect() {}

    override fun disconnect() {
        playing = false
    }

    override fun requestDeviceSetting(deviceInfo: DeviceStatus, str: String, callback: Callback<String?>) {
        callback.onFailure(-1, "unsupported")
    }

    override fun loadCloudList(callback: ResultCallback<List<RingMessage>>) {
        callback.onFailure()
    }

    override fun queryCloudRecords(deviceId: String, sendToRemote: Boolean, timezone: String, eventIds: List<Int>, slotId: Long,
                                   limit: Long, offset: Int, page: Int, callback: CloudRecordCallback<List<CloudRecord>?>) {
        callback.onSuccess(null)
    }

    override fun updateCloudRecord(id: String, record: CloudRecord, callback: ResultCallback<Boolean>) {
        callback.onFailure()
    }

    override fun removeCloudRecord(record: CloudRecord) {}

    override fun requestCameraInfo(paramCamera: AntsCamera, paramString: String, callback: Callback<JSONObject?>) {
        callback.onSuccess(null)
    }

    override fun requestJsonResult(deviceInfo: DeviceStatus, paramString: String, callback: Callback<JSONObject?>) {
        callback.onFailure(-1, "unsupported")
    }

    override fun checkFirmwareUpdate(deviceInfo: DeviceStatus, info: DeviceUpdateInfo, callback: Callback<DeviceUpdateInfo>) {
        callback.onSuccess(info)
    }

    override fun setKeepScreenOn(on: Boolean) {}

    override fun setZoomLevel(level: Double, direction: String) {}

    override fun setSoundEnabled(deviceInfo: DeviceStatus, enable: Boolean) {}

    override fun setStreamQuality(quality: Int, deviceInfo: DeviceStatus?) {}

    override fun setAudioEnabled(muted: Boolean) {}

    override fun setLightEnabled(deviceInfo: DeviceStatus, on: Boolean) {}

    override fun sendControlCommand(device: DeviceStatus, cmd: Byte) {}

    override fun setPlaybackSpeed(speed: Int, deviceInfo: DeviceStatus?) {}

    override fun setDoorbellMode(deviceInfo: DeviceStatus, on: Boolean) {}

    override fun setMotionDetection(deviceInfo: DeviceStatus, enable: Boolean) {}

    override fun combineList(rateList: List<String>, antssRecords: List<Int>): MutableList<String> =
        rateList.filterIndexed { index, _ -> index in antssRecords }.toMutableList()

    override fun setDeviceStatus(deviceInfo: DeviceStatus, status: Int) {}

    override fun stopStream(deviceInfo: DeviceStatus) {
        createCamera(getP2PDevice(deviceInfo)).stopPlay()
    }

    override fun getFormattedTitle(context: Context, preferenceKey: String, defaultValue: String): String =
        PreferenceHelper.getInstance().getString(preferenceKey) ?: defaultValue

    override fun clearCache() {}

    override fun parseDeviceInfo(deviceInfo: DeviceStatus, resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp): String = deviceInfo.nickname

    override fun saveSettingValue(context: Context, preferenceKey: String, value: String, defaultValue: Int) {
        PreferenceHelper.getInstance().putString(preferenceKey, value)
    }

    override fun fetchDeviceInfo(deviceStatus: DeviceStatus, callback: Callback<FlowInfo>) {
        callback.onSuccess(FlowInfo())
    }
}
