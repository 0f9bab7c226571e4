/*
 * Owns one camera connection and an optional video view, and keeps a numeric playState that the
 * screen reads through the is* queries and hears through onStateChanged. initialize creates and
 * connects the camera through PlayerInjector's camera interface with this object as its listener.
 * From then on, the camera callbacks are posted to the main thread, and video frames go to the
 * bound view. SD-card events arrive page by page through loadRecords and are grouped into days for
 * both callbacks. In cloud mode, days come from the cloud repository, and seekTo fetches a video
 * URL instead of seeking the camera.
 */
package com.syvolin.yiplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.syvolin.cloud.newCloud.api.CloudApi
import com.syvolin.cloud.newCloud.bean.QuickViewDay
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.DeviceUpdateInfo
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.AntsCameraListener
import com.syvolin.camera.sdk.AntsVideoPlayer3
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.tutk.IOTC.AVFrame
import com.tutk.IOTC.EventInfo
import java.util.ArrayList
import java.util.Calendar

/**
 * One camera's live view and SD-card playback in one player: it drives the camera (through the
 * host's [CameraInterface]) and draws its frames in the bound [AntsVideoPlayer3]. The screen hears
 * of it through the [PlayerListener]s and the control [PlayerCallback].
 */
class CombinedPlayer : AntsCameraListener {

    /** What the SD-card playback tells its screen. */
    interface PlayerCallback {
        fun onCloudImagesChanged(images: List<CloudImageInfo>?)
        fun onEventsChanged(events: ArrayList<SeekBarEvent>?)
        fun onP2PProgress(progress: Long)
        fun onVideoDaysChanged(videoDays: ArrayList<CloudVideoDay>)
        fun setCameraEvents(videoDays: ArrayList<CloudVideoDay>?, dayPosition: Int, seekEvents: ArrayList<SeekBarEvent>)
        fun onSeekTimestampChanged(timestamp: Long)
        fun onAudioStateChanged(enabled: Boolean)
        fun onFrameUpdated()
        fun onPlaybackStopped()
        fun onCloudListLoaded(windows: ArrayList<CloudVideoDay>?, windowUrl: String?, position: Int)
        fun onPlayerReset()
        fun onSeekRequested(position: Long, seek: Boolean)
        fun onDayPositionChanged(dayPosition: Int)
        fun onPlayerPaused()
        fun onPlayerReady()
    }

    /**
     * A main-looper handler: camera callbacks and event responses post through it, so listeners,
     * the view and records are touched on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<PlayerListener>()
    private var controlListener: PlayerCallback? = null
    private var playbackListener: com.syvolin.yiplayer.player.PlayerCallback? = null
    private var videoView: AntsVideoPlayer3? = null
    private var device: DeviceStatus? = null
    private var camera: AntsCamera? = null
    /**
     * Grows across loadRecords calls until reset clears it.
     */
    private val records = ArrayList<SeekBarEvent>()
    /**
     * Rebuilt from records by groupRecordsByDay each time a full event list arrives.
     */
    val cameraVideoDays = ArrayList<CloudVideoDay>()
    private val cloudVideoDays = ArrayList<CloudVideoDay>()
    /**
     * Set by setCloudMode. While true, seekTo plays cloud video, and setSeekTime and
     * setWindowCount talk to the playback callback.
     */
    private var cloud = false
    /** The cloud video playing (the playback tab's cloud source). */
    var cloudUrl: String? = null
        private set

    /** 0 idle, 1 prepared, 2 playing, 3 paused, 4 stopped. */
    private var playState = 0
    private var live = true
    private var active = true
    private var muted = false
    private var busy = false
    private var fullScreen = false
    private var timeOffset = 0L
    private var seekTime = 0L
    private var currentTime = 0L
    private var streamType = 0
    private var decodeMode = 0
    private var windowCount = 1
    private var displayMode = 0
    private var dragging = false

    fun isInitialized() = camera != null

    /** args: the device, a context, the screen's scope provider and the SD-card off time. */
    fun initialize(args: Array<Any?>) {
        device = args[0] as DeviceStatus?
        val context = args[1] as Context
        // A missing or non-Long fourth argument leaves the offset at 0.
        timeOffset = (args[3] as? Long) ?: 0L
        // Without a device, initialize stops here: camera stays null, so isInitialized stays false
        // and playState is unchanged.
        val device = device ?: return
        val cameraInterface = PlayerInjector.cameraInterface
        // The listener is set before connect, so progress reports are heard from the start.
        camera = cameraInterface.createCamera(cameraInterface.getP2PDevice(device)).also {
            it.setAntsCameraListener(this)
            it.connect()
        }
        // Only a view bound before this call is set up, and decodeMode 1 selects the flag.
        // setDecodeMode must therefore come first to take effect.
        videoView?.init(context, decodeMode == 1, device.ip, null, null)
        playState = 1
    }

    fun prepare() {
        // Only moves idle to prepared and never lowers a later state.
        if (playState == 0) playState = 1
    }

    fun bindView(view: View) {
        // A view of another type leaves videoView null, and every view call then does nothing.
        videoView = view as? AntsVideoPlayer3
    }

    fun addPlayerListener(listener: PlayerListener) {
        // Duplicates are ignored so that no listener is told twice.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun getPlayerListener(): PlayerListener? = listeners.firstOrNull()

    fun setControlListener(listener: PlayerCallback) {
        controlListener = listener
    }

    fun setPlaybackListener(listener: com.syvolin.yiplayer.player.PlayerCallback) {
        playbackListener = listener
    }

    /**
     * The playback tab's cloud source (mode 1): the cloud's days of the last week with video,
     * each with its recorded stretches; the last day is chosen (setWindowCount gives its events
     * and ends the loading).
     */
    fun setCloudMode(cloud: Boolean) {
        this.cloud = cloud
        val uid = device?.uid ?: return
        // The flag is stored even without a device. Turning cloud off only clears the flag.
        if (!cloud) return
        // Seconds since the epoch; the window spans 7 * 86400 = 604800 seconds.
        val end = System.currentTimeMillis() / 1000
        playbackListener?.onHlsLoadingChanged(true)
        val httpEngine = BaseApplication.getInstance().appComponent.getHttpEngine()
        com.syvolin.cloud.newCloud.api.CloudRepository(httpEngine.baseHttp.create(CloudApi::class.java), httpEngine)
                .getCloudVideoDays(uid, end - 7 * 86400L, end)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ stretches: List<QuickViewDay> ->
                    cloudVideoDays.clear()
                    // Sorting by start makes same-day stretches adjacent, so checking the last day
                    // is enough. Stretches with ts 100, 100 and 200 give two days, the first
                    // holding two stretches.
                    for (stretch in stretches.sortedBy { it.start }) {
                        val day = cloudVideoDays.lastOrNull()?.takeIf { it.timeStamp == stretch.ts }
                                ?: CloudVideoDay().also {
                                    it.timeStamp = stretch.ts
                                    it.isHasVideo = true
                                    cloudVideoDays.add(it)
                                }
                        // Seconds become milliseconds: start 3600 and end 3660 give 3600000,
                        // 3660000 and a length of 60000.
                        day.seekBarEventList.add(SeekBarEvent(stretch.start * 1000, stretch.end * 1000, (stretch.end - stretch.start) * 1000))
                    }
                    playbackListener?.onCloudVideoDaysLoaded(ArrayList(cloudVideoDays))
                    // An empty result ends loading here. Otherwise the newest day's index is sent,
                    // and setWindowCount with that index ends loading.
                    if (cloudVideoDays.isEmpty()) playbackListener?.onHlsLoadingChanged(false)
                    else playbackListener?.onDatePositionChanged(cloudVideoDays.size - 1)
                }, {
                    // On failure, loading ends and an empty day list is reported.
                    playbackListener?.onHlsLoadingChanged(false)
                    playbackListener?.onCloudVideoDaysLoaded(ArrayList())
                })
    }

    /** Plays the cloud's video from time (ms) to the end of its day. */
    private fun playCloud(time: Long) {
        val uid = device?.uid ?: return
        // Picks the latest day starting at or before time; timeStamp is in seconds, hence * 1000.
        // With days at 86400 and 172800 s, 100000000 ms picks the first day. A time before every
        // day returns without playing.
        val day = cloudVideoDays.lastOrNull { it.timeStamp * 1000 <= time } ?: return
        // The start is sent in seconds, and the end is the chosen day's start plus 86400 s.
        CloudRepository.getInstance().fetchVideoUrl(0, uid, time / 1000, day.timeStamp + 86400L, device?.firmwareVersion ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ url ->
                    cloudUrl = url
                    currentTime = time
                    playState = 2
                    // Success stores the URL in cloudUrl for the screen and reports progress.
                    // Failure only re-enables the seek bar.
                    playbackListener?.setProgressFromPlayer(time)
                }, { playbackListener?.setVideoSeekBarEnabled(true) })
    }

    fun start() {
        val camera = camera ?: return
        // In playback mode the start time is set before startPlay, so the camera plays from
        // seekTime.
        if (live) camera.startPlay() else {
            camera.setStartPlayTime(seekTime)
            camera.startPlay()
        }
        playState = 2
        notifyState()
    }

    fun resume() {
        // While inactive, resume does nothing, and the state stays as it was.
        if (!active) return
        camera?.resumePlay()
        videoView?.resume()
        playState = 2
        notifyState()
    }

    fun resumePlayback() = resume()

    fun pause() {
        camera?.pausePlay()
        videoView?.pause()
        playState = 3
        notifyState()
        controlListener?.onPlayerPaused()
    }

    fun setPaused(paused: Boolean) = if (paused) pause() else resume()

    fun stop() {
        camera?.stopPlay()
        playState = 4
        notifyState()
        controlListener?.onPlaybackStopped()
    }

    fun disconnect() {
        // The listener is removed before disconnect, so late callbacks don't reach this player.
        // Afterwards initialize is needed again.
        camera?.removeAntsCameraListener(this)
        camera?.disconnect()
        camera = null
        playState = 0
    }

    fun reset() {
        camera?.reset()
        records.clear()
        // With a camera, reset returns to prepared. Clearing records makes the next loadRecords
        // count from zero.
        playState = if (camera == null) 0 else 1
        controlListener?.onPlayerReset()
    }

    fun refresh() {
        camera?.connect()
        // Reconnects, then starts in the current live or playback mode.
        start()
    }

    fun getPlayState() = playState

    /**
     * True for prepared and every later state, stopped (4) included.
     */
    fun isReady() = playState >= 1

    fun isStarted() = playState == 2

    fun isPaused() = playState == 3

    fun isBusy() = busy

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setLiveMode(live: Boolean) {
        this.live = live
    }

    fun switchToLive() {
        live = true
        camera?.goLive()
    }

    fun switchToPlayback() {
        live = false
    }

    fun setTimeOffset(offset: Long) {
        timeOffset = offset
    }

    fun setSeekTime(time: Long) {
        seekTime = time
        // Zero or negative times are stored but not forwarded.
        if (cloud && time > 0) {
            playbackListener?.onPlayerTimeChanged(time)
        }
    }

    fun setCurrentTime(time: Long) {
        currentTime = time
        controlListener?.onSeekTimestampChanged(time)
    }

    /** Plays the SD card from the given time (ms). */
    fun seekTo(time: Long) {
        // Cloud mode leaves live and seekTime untouched.
        if (cloud) return playCloud(time)
        // Switches to playback so that a later start uses seekTime.
        live = false
        seekTime = time
        camera?.seekTo(time)
        controlListener?.onSeekRequested(time, true)
    }

    fun setPlaybackPosition(position: Long) {
        currentTime = position
        // While dragging, the position is still stored in currentTime but not reported.
        if (!dragging) {
            controlListener?.onP2PProgress(position)
            playbackListener?.setProgressFromPlayer(position)
        }
    }

    /** While the SD-card timeline is dragged, the playing position does not move it. */
    fun setDragging(dragging: Boolean) {
        this.dragging = dragging
    }

    fun setStreamType(type: Int) {
        streamType = type
    }

    fun setDecodeMode(mode: Int) {
        decodeMode = mode
    }

    fun setQuality(quality: Int, isHaveRecord: Boolean) {
        camera?.setResolutionType(quality)
    }

    fun setMute(mute: Boolean) {
        muted = mute
        // With no camera, setAudioEnabled returns early and the callback is not told, though muted
        // still changes.
        setAudioEnabled(!mute)
    }

    fun setAudioEnabled(enable: Boolean) {
        val camera = camera ?: return
        if (enable) camera.startListening() else camera.stopListening()
        controlListener?.onAudioStateChanged(enable)
    }

    fun stopRecording() {
        device?.let { PlayerInjector.cameraInterface.setRecordingEnabled(it, false) }
    }

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
        if (fullScreen) videoView?.layOutLandscape() else videoView?.layOutPortrait()
    }

    fun hideControls() {
        videoView?.setOnMotionClickListener(null)
    }

    fun clearPreview() {
        videoView?.clearView()
    }

    fun releaseDecoder() {
        videoView?.release()
    }

    fun setWindowCount(count: Int) {
        windowCount = count
        // In cloud mode count serves as a day index: after three days load, setWindowCount(2)
        // sends the newest day's stretches. An out-of-range count only stores the value and leaves
        // loading on.
        if (cloud && count in cloudVideoDays.indices) {
            playbackListener?.onCloudEventsLoaded(ArrayList(cloudVideoDays[count].seekBarEventList))
            playbackListener?.onHlsLoadingChanged(false)
        }
    }

    fun getSplitCount() = windowCount

    fun setDisplayMode(mode: Int) {
        displayMode = mode
    }

    fun setPassword(password: String) {
        camera?.updatePassword(password)
    }

    fun setVerifyCode(code: String) {
        camera?.updatePasswordOnly(code)
    }

    fun setDeviceUid(uid: String) {
        // An unknown uid keeps the current device.
        device = BaseApplication.getInstance().appComponent.deviceManager.findDevice(uid) ?: device
    }

    /** The SD-card events between the two times (ms), for the seek bar. */
    fun loadRecords(begin: Long, end: Long) {
        val camera = camera ?: return
        // busy stays true while pages are still due, so isBusy lets the screen wait.
        busy = true
        camera.getCommandHelper().getEvents(begin, end, object : CameraCommandHelper.OnGetEventsCommandResponse {
            override fun onEvents(events: List<EventInfo>, totalEventCount: Int) {
                handler.post {
                    for (event in events) {
                        val start = event.sTimeDay.timeInMillis
                        // The event's day time is the start, and length is in seconds: a length of
                        // 60 ends 60000 ms later.
                        records.add(SeekBarEvent(start, start + event.length * 1000L, event.length * 1000L))
                    }
                    // Responses may be partial. 50 of 120 events leaves busy true, and days are
                    // grouped only once records reaches the total.
                    busy = records.size < totalEventCount
                    controlListener?.onEventsChanged(ArrayList(records))
                    if (!busy) {
                        groupRecordsByDay()
                    }
                }
            }

            override fun onError(errorCode: Int) {
                handler.post {
                    busy = false
                    controlListener?.onEventsChanged(ArrayList(records))
                    // An error still hands over the records gathered so far, then tells every
                    // listener.
                    listeners.forEach { it.onPlayerError("events", playState, errorCode) }
                }
            }
        })
    }

    /**
     * Returns the list itself, not a copy, unlike the callbacks, which get copies.
     */
    fun getRecordList(): List<SeekBarEvent> = records

    /**
     * The SD-card days, oldest first, each with its recorded stretches; the last day is shown
     * first (setCameraEvents).
     */
    private fun groupRecordsByDay() {
        cameraVideoDays.clear()
        for (record in records.sortedBy { it.startTime }) {
            // The record's start is cut to local midnight by the default Calendar and kept in
            // seconds, the unit the cloud days use.
            val day = Calendar.getInstance()
            day.timeInMillis = record.startTime
            day.set(Calendar.HOUR_OF_DAY, 0)
            day.set(Calendar.MINUTE, 0)
            day.set(Calendar.SECOND, 0)
            day.set(Calendar.MILLISECOND, 0)
            val timeStamp = day.timeInMillis / 1000
            val videoDay = cameraVideoDays.lastOrNull()?.takeIf { it.timeStamp == timeStamp }
                    ?: CloudVideoDay().also {
                        it.timeStamp = timeStamp
                        it.isHasVideo = true
                        cameraVideoDays.add(it)
                    }
            videoDay.seekBarEventList.add(record)
        }
        val last = cameraVideoDays.size - 1
        // With no records, neither callback hears of any days.
        if (last >= 0) {
            controlListener?.setCameraEvents(ArrayList(cameraVideoDays), last, cameraVideoDays[last].seekBarEventList)
            playbackListener?.setCameraEvents(ArrayList(cameraVideoDays), last, cameraVideoDays[last].seekBarEventList)
        }
    }

    fun checkFirmwareUpdate(info: DeviceUpdateInfo, callback: YiCallback<DeviceUpdateInfo>) {
        // Without a device, the callback fails at once with -1.
        val device = device ?: return callback.onFailure(-1, "no device")
        PlayerInjector.cameraInterface.checkFirmwareUpdate(device, info, callback)
    }

    fun queryPassword(callback: YiCallback<String>) {
        val device = device ?: return callback.onFailure(-1, "no device")
        PlayerInjector.cameraInterface.requestStringResult(device, object : ResultCallback<String?> {
            // A null string counts as a failure with code -1.
            override fun onSuccess(t: String?) = if (t == null) callback.onFailure(-1, null) else callback.onSuccess(t)
            override fun onFailure(code: Int, msg: String?) = callback.onFailure(code, msg)
        })
    }

    private fun notifyState() {
        // The state is read before posting, so listeners get the value of this call even if it
        // changes before the post runs.
        val state = playState
        handler.post { listeners.forEach { it.onStateChanged(state) } }
    }

    override fun receiveConnectingProgress(percent: Int) {
        // Connection progress is reported as event type 1 with the percent.
        handler.post { listeners.forEach { it.onEvent(1, percent) } }
    }

    override fun receiveConnectSuccess() {
        handler.post { controlListener?.onPlayerReady() }
    }

    override fun receiveP2pTypeInfo(p2pType: String?, networkType: Int) {}

    override fun receiveErrorState(step: String?, state: Int, errorCode: Int) {
        handler.post { listeners.forEach { it.onPlayerError(step, state, errorCode) } }
    }

    override fun receivePasswordError(state: Int, errorCode: Int) {
        handler.post { listeners.forEach { it.onPlayerError("password", state, errorCode) } }
    }

    override fun receiveSendIOError(ioType: Int, errorCode: Int) {}

    override fun receiveVideoInfoChanged(avFrame: AVFrame?) {}

    override fun receiveVideoFrameData(avFrame: AVFrame) {
        handler.post {
            // Each frame is added on the main thread, and the control callback is told after each
            // one.
            videoView?.addAvFrame(avFrame)
            controlListener?.onFrameUpdated()
        }
    }

    override fun receiveAudioFrameData(avFrame: AVFrame?) {}

    override fun receiveSpeakEnableInfo(enable: Boolean) {}

    override fun receiveStopSpeakingStatus(mode: Int) {}
}
