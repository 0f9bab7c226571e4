/*
 * Holds one CombinedPlayer for a screen and passes nearly every call straight to it, keeping only
 * a little state of its own. currentUid and mode are remembered so that startPlayback can
 * disconnect when the device changes. They also decide whether a first initialization is followed
 * by resume. Mode and paused state are published through LiveData for observers. getDeviceInfo and
 * isDeviceOnline build a camera from a DeviceStatus through PlayerInjector instead of asking the
 * player.
 */
package com.syvolin.yiplayer.viewmodel

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.DeviceUpdateInfo
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.yiplayer.CombinedPlayer
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.PlayerListener
import com.syvolin.yiplayer.YiCallback
import com.syvolin.yiplayer.player.PlayerCallback
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class PlayerViewModel : AutoDisposeViewModel() {
    @Inject
    lateinit var deviceDataSource: DeviceManager
    /**
     * One player per view model; getCombinedPlayer hands out this same instance.
     */
    private var combinedPlayer: CombinedPlayer = CombinedPlayer()
    private val modeLiveData = MutableLiveData<Int>()
    private val pausedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Holds the uid of the device last passed to startPlayback; it is null until the first call.
     */
    private var currentUid: String? = null
    /**
     * Written by setMode and setModeWithView and read only in startPlayback.
     */
    private var mode = 0

    init {
        // Injection in init fills deviceDataSource before startPlayback can use it.
        PlayerInjector.playerComponent.injectPlayerViewModel(this)
    }

    fun getPausedLiveData() = pausedLiveData

    fun getModeLiveData() = modeLiveData

    /**
     * The order matters. When the uid differs from the last one, the old connection is dropped
     * first. The player is then prepared and bound to the view before it is initialized or
     * resumed.
     */
    fun startPlayback(uid: String, context: Context, scopeProvider: AndroidLifecycleScopeProvider, bindView: View, tfOffTime: Long) {
        // There is no disconnect on the first call, while currentUid is null, or when the same uid
        // is started again.
        if (currentUid != null && currentUid != uid) {
            combinedPlayer.disconnect()
        }
        combinedPlayer.prepare()
        combinedPlayer.bindView(bindView)
        currentUid = uid
        // initialize runs once per player. It takes the device as returned by findDevice, the
        // context, the scope and tfOffTime as one array, in that order.
        if (!combinedPlayer.isInitialized()) {
            combinedPlayer.initialize(
                arrayOf(
                    deviceDataSource.findDevice(uid),
                    context,
                    scopeProvider,
                    tfOffTime
                )
            )
            // Right after the first initialization only mode 1 resumes here; on later calls the
            // player always resumes.
            if (mode == 1)
                combinedPlayer.resume()
        } else {
            combinedPlayer.resume()
        }
    }

    fun loadLast30Days() {
        val c = Calendar.getInstance()
        c.time = Date()
        // 12 * 60 hours: the thirty days that the SD-card tab reaches back (maxEventAgeMillis)
        c.add(Calendar.HOUR, -12 * 60)
        // Both values are epoch milliseconds: begin is 720 hours before the first clock read, and
        // end comes from a second read made just after.
        val beginMillis = c.timeInMillis
        val endMillis = System.currentTimeMillis()
        combinedPlayer.loadRecords(beginMillis, endMillis)
    }

    fun getPlayState() = combinedPlayer.getPlayState()

    /**
     * Builds a fresh camera object from the status on each call and returns null when no camera or
     * camera info is available.
     */
    fun getDeviceInfo(deviceInfo: DeviceStatus): AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?  {
        val p2PDevice = PlayerInjector.cameraInterface.getP2PDevice(deviceInfo)
        val antsCamera = PlayerInjector.cameraInterface.createCamera(p2PDevice)
        if (antsCamera == null || antsCamera.cameraInfo == null)
            return null
        return antsCamera.cameraInfo.deviceInfo

    }

    fun getRecordList()=combinedPlayer.getRecordList()

    fun checkFirmwareUpdate(deviceUpdateInfo: DeviceUpdateInfo, yiCallback: YiCallback<DeviceUpdateInfo>) {
        combinedPlayer.checkFirmwareUpdate(deviceUpdateInfo,yiCallback)
    }

    fun queryPassword(yiCallback: YiCallback<String>) {
        combinedPlayer.queryPassword(yiCallback)
    }

    fun isPlayerReady() = combinedPlayer.isReady()

    fun isBusy()=combinedPlayer.isBusy()

    fun isPlayerPaused() = combinedPlayer.isPaused()

    /**
     * Counts the device as online only when a camera with device info exists and its tfstat is not
     * 5.
     */
    fun isDeviceOnline(deviceInfo: DeviceStatus): Boolean {
        val p2PDevice = PlayerInjector.cameraInterface.getP2PDevice(deviceInfo)
        val antsCamera = PlayerInjector.cameraInterface.createCamera(p2PDevice)
        // Logs the camera and its device info before the checks below.
        AppLogger.impl
            .debugMessage("playviewmodel mAntsCamera = $antsCamera deviceinfo = ${antsCamera?.cameraInfo?.deviceInfo}")
        if (antsCamera == null || antsCamera.cameraInfo?.deviceInfo == null) {
            return false
        } else if (antsCamera.cameraInfo.deviceInfo.tfstat == 5) {
            return false
        }
        return true
    }

    fun isPlayerStarted() = combinedPlayer.isStarted()

    fun setTimeOffset(begin: Long) {
        combinedPlayer.setTimeOffset(begin)
    }

    fun setStreamType(streamType: Int) {
        combinedPlayer.setStreamType(streamType)
    }

    fun prepare() {
        combinedPlayer.prepare()
    }

    fun pause() {
        combinedPlayer.pause()
    }

    fun addPlayerListener(playerListener: PlayerListener) {
        combinedPlayer.addPlayerListener(playerListener)
    }

    fun seekTo(progress: Long) {
        combinedPlayer.seekTo(progress)
    }

    fun setCurrentTime(time: Long) {
        combinedPlayer.setCurrentTime(time)
    }

    /**
     * Kotlin picks the overload by argument type: a CombinedPlayer.PlayerCallback goes to
     * setControlListener, and a PlayerCallback goes to setPlaybackListener through the overload
     * below.
     */
    fun setControlListener(controlListener: CombinedPlayer.PlayerCallback) {
        combinedPlayer.setControlListener(controlListener)
    }

    /** The playback tab's callbacks (days, events and position of the SD-card and cloud playback). */
    fun setControlListener(controlListener: PlayerCallback) {
        combinedPlayer.setPlaybackListener(controlListener)
    }

    /** Plays from the time (ms) of a day's first event (the playback tab's day strip). */
    fun seekToEventTime(time: Long) = combinedPlayer.seekTo(time)

    /** Plays the recordings from the time (ms). */
    fun playFrom(time: Long) = combinedPlayer.seekTo(time)

    /**
     * Makes the same call as start().
     */
    fun startPlayer() = combinedPlayer.start()

    fun setDragging(dragging: Boolean) = combinedPlayer.setDragging(dragging)

    fun setPlaybackPosition(progress: Long) {
        combinedPlayer.setPlaybackPosition(progress)
    }

    fun setMute(mute: Boolean) {
        combinedPlayer.setMute(mute)
    }

    fun setDecodeMode(mode: Int) {
        combinedPlayer.setDecodeMode(mode)
    }

    fun start() {
        combinedPlayer.start()
    }

    fun resumePlayback() {
        combinedPlayer.resumePlayback()
    }

    fun clearPreview() {
        combinedPlayer.clearPreview()
    }

    fun switchToLive() {
        combinedPlayer.switchToLive()
    }

    fun switchToPlayback() {
        combinedPlayer.switchToPlayback()
    }

    fun stop() {
        combinedPlayer.stop()
    }

    fun disconnect() {
        combinedPlayer.disconnect()
    }

    fun resetPlayer() {
        combinedPlayer.reset()
    }

    fun refresh() {
        combinedPlayer.refresh()
    }

    fun setActive(active: Boolean) {
        combinedPlayer.setActive(active)
    }

    fun resume() {
        combinedPlayer.resume()
    }

    fun setAudioEnabled(enable: Boolean) {
        combinedPlayer.setAudioEnabled(enable)
    }

    fun releaseDecoder() {
        combinedPlayer.releaseDecoder()
    }

    fun hideControls() {
        combinedPlayer.hideControls()
    }

    fun setFullScreen(flag: Boolean) {
        combinedPlayer.setFullScreen(flag)
    }

    fun setSeekTime(seekTime: Long) {
        combinedPlayer.setSeekTime(seekTime)
    }

    fun setQuality(quality: Int, isHaveRecord: Boolean) {
        combinedPlayer.setQuality(quality, isHaveRecord)
    }

    fun stopRecording() {
        combinedPlayer.stopRecording()
    }

    fun getPlayerListener() = combinedPlayer.getPlayerListener()

    fun setPassword(password: String) {
        combinedPlayer.setPassword(password)
    }

    fun setDeviceUid(uid: String) {
        combinedPlayer.setDeviceUid(uid)
    }

    fun setVerifyCode(password: String) {
        combinedPlayer.setVerifyCode(password)
    }

    /**
     * Reads the player's cameraVideoDays property directly.
     */
    fun getCloudVideoDays(): List<CloudVideoDay> = combinedPlayer.cameraVideoDays

    fun getCombinedPlayer() = combinedPlayer

    /**
     * Publishes the state to observers before the player is told; setValue must be called on the
     * main thread.
     */
    fun setPausedState(state: Boolean) {
        pausedLiveData.setValue(state)
        combinedPlayer.setPaused(state)
    }

    /**
     * Records the mode and publishes it; mode 1 gives the player the cloud source (the playback
     * tab's days). The player is not switched to live or playback here. The stored value is read
     * by startPlayback.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        modeLiveData.setValue(mode)
        combinedPlayer.setCloudMode(mode == 1)
    }

    /**
     * Unlike setMode, this publishes nothing and sets the player's live mode (mode 0) instead of
     * its cloud mode, then rebinds the view; the stored mode still steers startPlayback.
     */
    fun setModeWithView(mode: Int, bindView: View) {
        this.mode = mode
        combinedPlayer.setLiveMode(mode == 0)
        combinedPlayer.bindView(bindView)
    }

    fun setWindowCount(windowCount: Int) {
        combinedPlayer.setWindowCount(windowCount)
    }

    fun getSplitCount() = combinedPlayer.getSplitCount()

    fun setDisplayMode(displayMode: Int) {
        combinedPlayer.setDisplayMode(displayMode)
    }
}
