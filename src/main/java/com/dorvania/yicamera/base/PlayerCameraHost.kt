package com.dorvania.yicamera.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.FlowInfo
import com.dorvania.yicamera.bean.DeviceUpdateInfo as FirmwareInfo
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.callback.SafeResponseCallback
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.mp4recorder.MP4Recorder
import com.dorvania.yicamera.network.WarnModeRequester
import com.dorvania.yicamera.util.FileUtil
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.DeviceUpdateInfo
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice
import com.syvolin.log.AntsLog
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
    private var recordingPath: String? = null

    override fun getUserId(): String = UserManager.getInstance().getUserId()

    override fun registerListener(playerCallback: PlayerCallback) {}

    override fun getP2PDevice(deviceInfo: DeviceStatus): P2PDevice = DeviceManager.getInstance().toP2PDevice(deviceInfo)

    override fun createCamera(device: P2PDevice): AntsCamera = CameraFactory.getAntsCamera(device)

    override fun refreshTnpInfo(uid: String) = refreshTnp { it.uid == uid }

    /** Asks again now for every TNP camera held, so each one's next connect uses what the cloud gives. */
    override fun setNeedUpdateTnpInfo(need: Boolean) {
        if (need) refreshTnp { getP2PDevice(it).useTnp }
    }

    /**
     * Asks the cloud's device list again; each device held that wanted takes keeps the TNP server
     * and licence the list gives now and hands them to its camera (updateTnpInfo).
     */
    private fun refreshTnp(wanted: (DeviceInfo) -> Boolean) {
        DeviceManager.getInstance().fetchDeviceJson().subscribe({ reply ->
            val listed = reply.optJSONArray("data") ?: return@subscribe
            for (i in 0 until listed.length()) {
                val json = listed.getJSONObject(i)
                val device = DeviceManager.getInstance().getDeviceByUid(json.optString("uid"))
                if (device != null && wanted(device)) {
                    device.tnpServerString = json.optString("tnpServerString", device.tnpServerString)
                    device.tnpLicense = json.optString("tnpLicense", device.tnpLicense)
                    updateTnpInfo(createCamera(getP2PDevice(device)), device.uid, null)
                }
            }
        }, { AntsLog.e("PlayerCameraHost", "TNP info not refreshed: $it") })
    }

    override fun updateTnpInfo(camera: AntsCamera, uid: String, callback: Callback<String?>?) {
        val device = DeviceManager.getInstance().findDevice(uid)
        if (device == null) {
            callback?.onFailure(-1, "no device $uid")
            return
        }
        val p2pDevice = getP2PDevice(device)
        camera.updateTnpConnectInfo(p2pDevice.tnpServerString, p2pDevice.licenseKey)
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

    /**
     * Starts a recording in a new album file through MP4Recorder, as the live view records, or
     * ends the one running and adds it to the album.
     */
    override fun setRecordingEnabled(deviceInfo: DeviceStatus, enable: Boolean) {
        val recorder = MP4Recorder.getInstance()
        if (enable) {
            if (recorder.isEncoding) return
            recordingPath = FileUtil.createFilePath(".mp4")
            // the listener a live view left is not told of this recording (it deleted short ones)
            recorder.setRecordListener(null)
            recorder.startRecord(recordingPath, true)
        } else if (recorder.isEncoding) {
            recorder.stopVideo()
            FileUtil.refreshFile(recordingPath)
        }
    }

    /** Adds a frame to the recording running, if any. */
    override fun saveVideoFrame(frame: AVFrame?, deviceInfo: DeviceStatus?) {
        if (frame != null) MP4Recorder.getInstance().writeVideoFrame(frame)
    }

    /** Whether a recording runs (the SD-card tab does not seek meanwhile). */
    override fun isPlaying(): Boolean = MP4Recorder.getInstance().isEncoding

    override fun pause() {}

    override fun resume() {}

    override fun reconnect() {}

    override fun disconnect() {}

    override fun requestDeviceSetting(deviceInfo: DeviceStatus, str: String, callback: Callback<String?>) {
        callback.onFailure(-1, "unsupported")
    }

    /** The account's quick responses of its doorbells (v2/doorbell/voices). */
    override fun loadCloudList(callback: ResultCallback<List<RingMessage>>) {
        CloudApi.requestSigned("v2/doorbell/voices", CloudApi.METHOD_GET, null).enqueue(object : SafeResponseCallback<JSONObject>() {
            override fun onSafeResponse(response: JSONObject) {
                val voices = response.optJSONArray("data")
                if (response.optInt("code") != 20000 || voices == null) {
                    callback.onFailure()
                    return
                }
                callback.onSuccess((0 until voices.length()).map { DoorbellVoice(voices.getJSONObject(it)) })
            }

            override fun onSafeFailure(e: OkHttpException) = callback.onFailure()
        })
    }

    override fun queryCloudRecords(deviceId: String, sendToRemote: Boolean, timezone: String, eventIds: List<Int>, slotId: Long,
                                   limit: Long, offset: Int, page: Int, callback: CloudRecordCallback<List<CloudRecord>?>) {
        callback.onSuccess(null)
    }

    override fun updateCloudRecord(id: String, record: CloudRecord, callback: ResultCallback<Boolean>) {
        callback.onFailure()
    }

    override fun removeCloudRecord(record: CloudRecord) {}

    override fun requestCameraInfo(camera: AntsCamera, paramString: String, callback: Callback<JSONObject?>) {
        callback.onSuccess(null)
    }

    /** Checks the pincode for the camera (v2/device/pincode/check); the reply is the server's envelope. */
    override fun requestJsonResult(deviceInfo: DeviceStatus, pincode: String, callback: Callback<JSONObject?>) {
        val params = mapOf("uid" to deviceInfo.uid, "pincode" to pincode)
        CloudApi.requestSigned("v2/device/pincode/check", CloudApi.METHOD_POST, params).enqueue(object : SafeResponseCallback<JSONObject>() {
            override fun onSafeResponse(response: JSONObject) = callback.onSuccess(response)

            override fun onSafeFailure(e: OkHttpException) = callback.onFailure(e.code, e.message)
        })
    }

    /** The newest firmware the cloud offers the camera (v2/device/firmware), set into info. */
    override fun checkFirmwareUpdate(deviceInfo: DeviceStatus, info: DeviceUpdateInfo, callback: Callback<DeviceUpdateInfo>) {
        val device = deviceInfo as DeviceInfo
        WarnModeRequester.getApi(device.apiRegion).getNewestVersion(device.model, device.did, device.serialNumber, "", "", device.uid,
            info.currentVersion, object : com.dorvania.yicamera.network.ResultCallback<FirmwareInfo>() {
                override fun onSuccess(code: Int, newest: FirmwareInfo?) {
                    if (code != 20000 || newest == null) return callback.onFailure(code, null)
                    info.needUpdate = newest.hasNewVersion
                    info.version = newest.latestVersion
                    info.message = newest.updateDescription
                    info.downloadPath = newest.downloadUrl
                    callback.onSuccess(info)
                }

                override fun onFailure(code: Int, extra: Bundle?) = callback.onFailure(code, null)
            })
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

    /** The app's record of the camera's motion recording (off once the camera is found offline). */
    override fun setMotionDetection(deviceInfo: DeviceStatus, enable: Boolean) {
        (deviceInfo as DeviceInfo).isMotionDetect = enable
    }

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

/** A doorbell quick response as v2/doorbell/voices lists it. */
private class DoorbellVoice(voice: JSONObject) : RingMessage {
    override val duration: Int = voice.optInt("duration")
    override val voiceName: String = voice.optString("voiceName")
    override val voiceId: String = voice.optString("voiceId")
}
