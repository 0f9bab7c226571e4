/*
 * Drives the baby-monitor controller screen for one camera, found by uid, and one baby record. It
 * loads baby, diary, report and voice data through Rx Singles and pushes each result to the
 * attached view. start() must run before any play or pause call, because it creates the background
 * HandlerThread and the handler that the music-status loop needs. That loop polls the camera every
 * three seconds and runs a one-second progress tick while the device reports playback. pause()
 * emits PAUSE on lifecycleSubject, which ends every stream wrapped by lifecycle(), and stops the
 * timer and the thread. deviceStatus, view and shouldDropStatus are also read or written by
 * StatusResponseCallback.
 */
package com.syvolin.babycam.controller

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlBabyMusic
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp
import com.syvolin.babycam.BabyDiaryManager
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoEditPresenter
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.babycam.BabyReportManager
import com.syvolin.babycam.IAntsCameraManager
import com.syvolin.log.AntsLog
import com.syvolin.babycam.voice.BabyVoice
import com.syvolin.babycam.voice.BabyVoiceManager
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.camera.sdk.CameraCommandHelper.OnCommandResponse
import io.reactivex.CompletableObserver
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import javax.inject.Inject

/**
 * uid is used both to find the camera and to look up its baby. When babyId is BABYID_NOTSET,
 * start() resolves the baby from the device instead of by id.
 */
class BabyControllerPresenter(private var uid: String, private var babyId: Long = BabyInfo.BABYID_NOTSET) :
        BabyControllerContract.Presenter {

    @Inject
    lateinit var antsManager: IAntsCameraManager
    @Inject
    lateinit var babyManager: BabyInfoManager
    @Inject
    lateinit var voiceManager: BabyVoiceManager
    @Inject
    lateinit var userManager: Account
    @Inject
    lateinit var devicesManager: DeviceManager
    internal var view: BabyControllerContract.View? = null
    /**
     * Last device-info response, stored by StatusResponseCallback and returned by
     * getDeviceStatus().
     */
    internal var deviceStatus: SMsAVIoctrlBabyDeviceInfoResp? = null
    /**
     * Latest music state. Each getMusicStatus() response replaces it, and play/pause also creates
     * or edits it locally so the next command carries a voiceId. A status of 1 is treated as
     * playing.
     */
    internal var playingStatus: SMsAVIoctrlBabyMusicResp? = null
    private var diaryManager: BabyDiaryManager? = null
    private var reportManager: BabyReportManager? = null
    /**
     * The voice shown in the digest. Its length caps the progress passed to the view.
     */
    internal var voice: BabyVoice? = null
    /**
     * Set when the voice list loads in start(). Every updateVoiceDigest call passes it on.
     */
    private var hasVoice = false
    private var updateTimer: Timer? = null
    /**
     * In seconds. It is multiplied by 1000 when start() schedules updateTimer.
     */
    private val UPDATE_INTERVAL = 10 //10 second

    private var musicTimer: Timer? = null
    /**
     * Delay in ms between MSG_GETMUSICSTATUS polls.
     */
    private val MUSIC_UPDATE_INTERVAL = 3000L

    /**
     * setLightStatus sets this so that the next device-info response is skipped once.
     * StatusResponseCallback clears it when it skips.
     */
    internal var shouldDropStatus = false


    internal val TAG = "BabyControllerPresenter"

    /**
     * Built in start() on handlerThread's looper, so both message kinds are handled on that
     * thread, not on the main thread.
     */
    internal lateinit var handler: Handler
    private var handlerThread: HandlerThread? = null
    /**
     * GETMUSICSTATUS asks the device for its music state. UPDATEMUSICSTATUS carries the progress
     * to show in arg1.
     */
    internal val MSG_GETMUSICSTATUS = 1010
    internal val MSG_UPDATEMUSICSTATUS = 1011

    internal lateinit var antsCamera: AntsCamera
    internal lateinit var deviceCommander: CameraCommandHelper

    /**
     * Injection has to come first, because the camera lookup below reads antsManager.
     */
    init {
        BabyModuleManager.babyCamComponent.inject(this)
        antsCamera = antsManager.getAntsCameraByDevice(antsManager.deviceInfoToP2pDevice(uid))
        deviceCommander = antsCamera.getCommandHelper()
    }

    /**
     * Carries START and PAUSE; lifecycle() watches for PAUSE. A BehaviorSubject replays its last
     * event to each new subscriber, so a stream wrapped after pause() is cut off at once.
     */
    internal val lifecycleSubject: BehaviorSubject<BabyInfoEditPresenter.ActivityEvent> = BehaviorSubject.create()
    /**
     * Does nothing when babyid already matches. On success the new id is stored and the view gets
     * that baby from babyManager.babylist. A false or null result is only logged.
     */
    override fun bindBabyToDevice(babyid: Long) {
        if (babyid != babyId) {
            babyManager.bindBabyIdToDevice(babyid, uid).observeOn(AndroidSchedulers.mainThread())
                    .compose(lifecycle())
                    .subscribe(Consumer { success ->
                        if (success != null && success) {
                            AntsLog.d(TAG, "bind success")
                            babyId = babyid
                            if (view != null) {
                                view!!.updateBabyInfo(babyManager.babylist.get(babyId))
                            }
                        } else {
                            AntsLog.d(TAG, "bind failed")
                        }
                    }, Consumer { t ->
                        if (t != null) {
                            t.printStackTrace()
                        }
                    })
        }
    }

    override fun getDeviceStatus(): SMsAVIoctrlBabyDeviceInfoResp? {
        return deviceStatus
    }

    override fun getPlayingStatus(): SMsAVIoctrlBabyMusicResp? {
        return playingStatus
    }

    override fun onBabyInfoClicked() {
        AntsLog.d(TAG, "onBabyInfoClicked")
        if (view != null) {
            view!!.openBabyEdit(babyId)
        }
    }

    override fun onDiaryDigestClicked() {
        TODO("not implemented")
    }

    override fun onReportClicked() {

        // Without a baby the tap is ignored. blockingGet waits on the calling thread for the baby
        // record.
        if (babyId != BabyInfo.BABYID_NOTSET) {
            if (view != null) {
                view!!.openReport(babyManager.getBabyById(babyId).blockingGet(), uid)
            }
        }
    }

    override fun onHeartIconClicked(selected: Boolean) {
    }

    /**
     * Needs reportManager and diaryManager, which start() creates just before calling this.
     */
    fun checkReportAndDiary() {
        // singleOrError turns the stream into a Single so that lifecycle() can wrap it. A stream
        // that is empty or has more than one item goes to the error consumer.
        reportManager!!.getBabyInBed(todayZeroTime).observeOn(AndroidSchedulers.mainThread())
                .singleOrError().compose(lifecycle())
                .subscribe(Consumer { inBedTime ->
                    if (view != null) {
                        // Treats the value as seconds and splits it into hours and minutes: 5400
                        // gives 1 and 30.
                        view!!.updateReportDigest(inBedTime!! / 3600, inBedTime!! % 3600 / 60)
                    }
                }, Consumer { t ->
                    if (t != null) {
                        t.printStackTrace()
                    }
                })
        diaryManager!!.getDiaryCalendar(babyId).observeOn(AndroidSchedulers.mainThread())
                .singleOrError().compose(lifecycle())
                .subscribe(Consumer { datas ->
                    Log.i(TAG, "getDiaryCalendar accept")
                    // Keeps the count of the last entry dated at or after the start of today. With
                    // no such entry it stays 0.
                    var diarycount = 0
                    for (data in datas!!) {
                        if (data.date >= TimeUtils.getTodayStartTime()) {
                            diarycount = data.count
                        }
                    }
                    if (view != null) {

                        view!!.updateDiaryDigest(0, diarycount)
                    }
                }, Consumer { t ->
                    if (t != null) {
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Midnight today in the device's zone. The device's category is used as a time-zone ID when
     * present, otherwise the phone's default zone. getTimeZone yields GMT for an ID it does not
     * know. For example, at 10:00 in GMT+8 the result is 00:00 that day, which is 16:00 UTC of the
     * previous day.
     */
    val todayZeroTime: Long
        get() {
            var timeZone = TimeZone.getDefault()
            if (devicesManager.findDevice(uid)!!.category != null) {
                timeZone = TimeZone.getTimeZone(devicesManager.findDevice(uid)!!.category)
            }

            val myCalendar = Calendar.getInstance(timeZone)
            myCalendar.set(Calendar.HOUR_OF_DAY, 0)
            myCalendar.set(Calendar.MINUTE, 0)
            myCalendar.set(Calendar.SECOND, 0)
            myCalendar.set(Calendar.MILLISECOND, 0)
            return myCalendar.timeInMillis
        }

    override fun onVoiceNameClicked() {
        if (view != null) {
            view!!.openVoice(userManager.profile.userId, "")
        }
    }

    /**
     * Pending poll and tick messages are removed first, so an older loop does not redraw the state
     * being changed. One poll is then posted at the end to resync from the device.
     */
    override fun onVoicePlayPauseClicked() {

        handler.removeMessages(MSG_UPDATEMUSICSTATUS)
        handler.removeMessages(MSG_GETMUSICSTATUS)

        if (playingStatus != null) {

            // Toggles between 1 and 0. Any status other than 1 becomes 1; for example, 2 becomes
            // 1.
            val status = if (playingStatus!!.status == 1) 0 else 1
            playingStatus!!.status = status
            // If no voice is set yet, the first voice in the list is used so the command carries
            // an id. With no voices, the command goes out with the empty id.
            if (TextUtils.isEmpty(playingStatus!!.voiceId)) {
                if (voiceManager.babyVoiceCount > 0) {
                    val voice = voiceManager.getBabyVoiceList(false).blockingGet()
                            .get(0)
                    playingStatus!!.voiceId = voice.id.toString()
                    if (view != null) {
                        view!!.updateVoiceDigest(true, status == 1, voice.name, 0, voice.length)
                    }
                }
            }
            deviceCommander.setBabyDeviceMusicStatus(SMsAVIoctrlBabyMusic(
                    status,
                     playingStatus!!.voiceId),
                    object : OnCommandResponse<String> {
                        override fun onError(e: Int) {
                            AntsLog.d(TAG, "AntsCamera setBabyDeviceMusicStatus return " + e)
                        }

                        override fun onResult(result: String) {
                            AntsLog.d(TAG, "AntsCamera setBabyDeviceMusicStatus return " + result)
                        }

                    })
        } else {
            // With no known state, the first voice is played from progress 0. With no voices, only
            // a poll is posted and no command is sent.
            val voice = voiceManager.getBabyVoiceList(false).blockingGet()
                    .firstOrNull()
            if (voice == null) {
                handler.sendEmptyMessage(MSG_GETMUSICSTATUS)
                return
            }
            playingStatus = SMsAVIoctrlBabyMusicResp()
            playingStatus!!.status = 1
            playingStatus!!.progress = 0
            playingStatus!!.voiceId = voice.id.toString()

            deviceCommander.setBabyDeviceMusicStatus(SMsAVIoctrlBabyMusic(
                    playingStatus!!.status,  playingStatus!!.voiceId),
                    object : OnCommandResponse<String> {
                        override fun onError(e: Int) {
                            AntsLog.d(TAG, "AntsCamera setBabyDeviceMusicStatus return " + e)
                        }

                        override fun onResult(result: String) {
                            AntsLog.d(TAG, "AntsCamera setBabyDeviceMusicStatus return " + result)
                        }

                    })
        }

        handler.sendEmptyMessage(MSG_GETMUSICSTATUS)
    }

    override fun playVoice(voice: BabyVoice) {
        // As a tap on play with this voice paused: the camera is told to play it.
        this.voice = voice
        playingStatus = SMsAVIoctrlBabyMusicResp()
        playingStatus!!.voiceId = voice.id.toString()
        onVoicePlayPauseClicked()
    }

    override fun onVoiceRecordClicked() {
        if (view != null) {
            view!!.openVoiceRecord(userManager.profile.userId, "")
        }
    }

    /**
     * Resets babyId, so the next start() looks up the baby by device again. PAUSE ends the
     * lifecycle() streams. Quitting the thread stops the message loop, and nulling it makes
     * start() build a new thread and handler.
     */
    override fun pause() {
        babyId = BabyInfo.BABYID_NOTSET
        lifecycleSubject.onNext(BabyInfoEditPresenter.ActivityEvent.PAUSE)
        if (updateTimer != null) {
            updateTimer!!.cancel()
            updateTimer = null
        }
        if (musicTimer != null) {
            musicTimer!!.cancel()
            musicTimer = null
        }

        if (handlerThread != null) {
            handlerThread!!.quit()
            handlerThread = null
        }
    }

    override fun setBabyId(babyId: Long) {
        this.babyId = babyId
    }


    /**
     * Sends 1 for on and 0 for off, and ignores the reply body. shouldDropStatus then makes the
     * next periodic status result be discarded.
     */
    override fun setLightStatus(isOn: Boolean) {
        deviceCommander.setBabyLightState((if (isOn) 1 else 0).toByte(),
                object : OnCommandResponse<SMsAVIoctrlBabyDeviceInfoResp> {
                    override fun onError(e: Int) {
                        AntsLog.e(TAG, "setBabyPlayerState return " + e)
                    }

                    override fun onResult(result: SMsAVIoctrlBabyDeviceInfoResp?) {
                    }

                })
        shouldDropStatus = true
    }

    /**
     * Only turning off sends a command: status 0 with the current voiceId, or "" if no state is
     * known. Turning on does nothing here.
     */
    override fun setSpeakerStatus(isOn: Boolean) {
        if (!isOn)
            deviceCommander.setBabyDeviceMusicStatus(SMsAVIoctrlBabyMusic(0,  playingStatus?.voiceId ?: ""),
                    object : OnCommandResponse<String> {
                        override fun onError(e: Int) {
                            AntsLog.d(TAG, "AntsCamera setBabyDeviceMusicStatus return " + e)
                        }

                        override fun onResult(result: String) {
                            AntsLog.d(TAG, "AntsCamera setBabyDeviceMusicStatus return " + result)
                        }

                    })
    }

    /**
     * A non-null view is handed this presenter back, while null just detaches it. Every view call
     * in the class checks for null first.
     */
    override fun setView(view: BabyControllerContract.View?) {
        if (view == null) {
            this.view = null
        } else {
            this.view = view
            view!!.setPresenter(this)
        }
    }

    /**
     * START is emitted before the streams are wrapped, so the replayed event is not PAUSE. The
     * handler must exist before the poll message sent at the end.
     */
    override fun start() {
        lifecycleSubject.onNext(BabyInfoEditPresenter.ActivityEvent.START)
        if (handlerThread == null) {
            handlerThread = HandlerThread("handler")
        }
        handlerThread!!.start()
        handler = object : Handler(handlerThread!!.getLooper()) {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                if (what == MSG_GETMUSICSTATUS) {
                    getMusicStatus()
                    // Re-posts itself, so polling repeats every MUSIC_UPDATE_INTERVAL until the
                    // messages are removed or the thread quits.
                    handler.sendEmptyMessageDelayed(MSG_GETMUSICSTATUS, MUSIC_UPDATE_INTERVAL)
                } else if (what == MSG_UPDATEMUSICSTATUS) {
                    // Shows arg1, then schedules arg1+1 one second later while status is 1. When
                    // the next value passes the voice length, an immediate poll is also sent. For
                    // example, with length 30 the tick showing 30 posts 31 and triggers a poll.
                    val progress = msg.arg1
                    updateMusicStatus(progress)
                    if (playingStatus!!.status == 1) {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(MSG_UPDATEMUSICSTATUS, progress + 1, 0),
                                1000L)
                        if (voice != null && progress + 1 > voice!!.length) {
                            handler.sendEmptyMessage(MSG_GETMUSICSTATUS)
                        }
                    }
                }
            }
        }

        // Refreshes the baby list and, if a baby is already set, shows its entry. Errors are
        // dropped.
        babyManager.updateBabyList()
                .compose(lifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<BabyInfo>> { babyInfos ->
                    if (babyId != BabyInfo.BABYID_NOTSET) {
                        for (info in babyInfos!!) {
                            if (info.babyId == babyId) {
                                if (view != null) {
                                    view!!.updateBabyInfo(info)
                                }
                                break
                            }
                        }
                    }
                }, Consumer { t ->

                })

        // Looks the baby up by id when one is set, otherwise by the device uid.
        var babyDatas: Single<BabyInfo>? = null
        if (babyId == BabyInfo.BABYID_NOTSET) {
            babyDatas = babyManager.getBabyInfoByDeviceId(uid)
        } else {
            babyDatas = babyManager.getBabyById(babyId)
        }
        babyDatas.observeOn(AndroidSchedulers.mainThread()).compose(lifecycle())
                .subscribe(Consumer<BabyInfo> { babyInfo ->
                    var info: BabyInfo? = babyInfo
                    // A result carrying BABYID_NOTSET counts as no baby, and the view gets null.
                    // Otherwise the diary and report managers are created for that baby before
                    // checkReportAndDiary runs.
                    if (info!!.babyId != BabyInfo.BABYID_NOTSET) {
                        babyId = info.babyId
                        diaryManager = BabyDiaryManager.instance(userManager.profile.userId, babyId)
                        reportManager = BabyReportManager.instance(userManager.profile.userId, babyId, uid)

                        checkReportAndDiary()
                    } else {
                        babyId = BabyInfo.BABYID_NOTSET
                        info = null
                    }
                    if (view != null) {
                        view!!.updateBabyInfo(info)
                    }
                }, Consumer { t ->
                    if (t != null) {
                        t.printStackTrace()
                    }
                })


        voiceManager.getBabyVoiceList(true).compose(lifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<BabyVoice>> { babyVoices ->
                    hasVoice = babyVoices!!.size > 0
                    if (voice != null && playingStatus != null) {
                        if (view != null) {
                            // Scales the stored progress by 64/1000: progress 500 gives 32.
                            view!!.updateVoiceDigest(hasVoice, playingStatus!!.status == 1, voice!!.name, (64 * playingStatus!!.progress / 1000.0f).toInt(), voice!!.length)
                        }
                    } else {
                        if (view != null) {
                            view!!.updateVoiceDigest(hasVoice, false, "", 0, 0)
                        }
                    }
                }, Consumer { t ->
                    if (t != null) {
                        t.printStackTrace()
                    }
                })

        // The first run is immediate (delay 0), then it repeats every 10 000 ms until pause()
        // cancels it.
        updateTimer = Timer()
        updateTimer!!.schedule(StatusUpdateTask(this),
                0,
                UPDATE_INTERVAL * 1000.toLong())

        handler.sendEmptyMessage(MSG_GETMUSICSTATUS)
    }

    /**
     * Returns without a request while the camera is disconnected. The poll loop still re-posts
     * itself.
     */
    private fun getMusicStatus() {

        if (!antsCamera.isConnected()) return

        deviceCommander.getBabyDeviceMusicStatus(object : CameraCommandHelper.OnCommandResponse<SMsAVIoctrlBabyMusicResp> {
            override fun onError(e: Int) {
                AntsLog.e(TAG, "AntsCamera getBabyDeviceMusicStatus return  " + e)
            }

            override fun onResult(resp: SMsAVIoctrlBabyMusicResp?) {
                // Any exception in this handling, such as from a null resp or from parseLong on a
                // non-numeric voiceId, is only printed.
                try {
                    // The response replaces playingStatus whole. voice is looked up only when the
                    // response names one; otherwise the previous voice is kept.
                    playingStatus = resp
                    if (!TextUtils.isEmpty(resp!!.voiceId)) {
                        val babyVoice =
                                voiceManager.getBabyVoice(java.lang.Long.parseLong(resp.voiceId), false)
                        voice = babyVoice?.blockingGet()
                    }
                    // For an unknown voice or id 0, both message loops stop, and the device is
                    // told to stop if it reports playing. The first local voice is then shown as
                    // stopped at 0, with its id stored in playingStatus.
                    if (voice == null || voice!!.id == 0L) {
                        handler.removeMessages(MSG_UPDATEMUSICSTATUS)
                        handler.removeMessages(MSG_GETMUSICSTATUS)
                        if (playingStatus!!.status == 1) {
                            deviceCommander.setBabyDeviceMusicStatus(
                                    SMsAVIoctrlBabyMusic(0, ""),
                                    object : CameraCommandHelper.OnCommandResponse<String> {
                                        override fun onError(e: Int) {

                                        }

                                        override fun onResult(resp: String) {

                                        }


                                    }
                            )
                        }
                        if (voiceManager.babyVoiceCount > 0) {
                            voice = voiceManager.getBabyVoiceList(false).blockingGet().get(0)

                            playingStatus!!.status = 0
                            playingStatus!!.progress = 0
                            playingStatus!!.voiceId = voice!!.id.toString()
                            updateMusicStatus(0)
                        }
                    } else {
                        // Scales the device progress by 64/1000: 500 gives 32. That value is
                        // shown, and the tick starts from it.
                        val progress = ((resp!!.progress * 64).toFloat() / 1000.0f).toInt()
                        updateMusicStatus(progress)
                        handler.removeMessages(MSG_UPDATEMUSICSTATUS)
                        if (playingStatus!!.status == 1 && voice != null) {
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(MSG_UPDATEMUSICSTATUS, progress + 1, 0),
                                    1000L)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }


        })
    }

    /**
     * Clamps progress to the voice length before showing it: 40 with a length of 30 shows 30. With
     * no voice or no state, an empty digest is shown instead.
     */
    internal fun updateMusicStatus(progress: Int) {
        var progress = progress
        if (voice != null && playingStatus != null) {
            if (progress >= voice!!.length) {
                progress = voice!!.length
            }
            if (view != null) {
                view!!.updateVoiceDigest(hasVoice, playingStatus!!.status == 1, voice!!.name, progress, voice!!.length)
            }
        } else {
            if (view != null) {
                view!!.updateVoiceDigest(hasVoice, playingStatus!!.status == 1, "", 0, 0)
            }
        }
    }

    /**
     * The Completable given to takeUntil completes when lifecycleSubject emits PAUSE. In RxJava
     * that disposes the upstream Single and signals a CancellationException to the error consumer.
     * Disposing the outer subscription also disposes the CompositeDisposable and, with it, the
     * subscription to the subject.
     */
    fun <T> lifecycle(): SingleTransformer<T, T> {
        return object : SingleTransformer<T, T> {
            override fun apply(upstream: Single<T>): Single<T> {
                return upstream.takeUntil(object : CompletableSource {
                    override fun subscribe(e: CompletableObserver) {
                        val disposables = CompositeDisposable()
                        e.onSubscribe(disposables)
                        disposables.add(lifecycleSubject.subscribe(Consumer<BabyInfoEditPresenter.ActivityEvent>({ activityEvent ->
                            if (activityEvent.equals(
                                            BabyInfoEditPresenter.ActivityEvent.PAUSE)) {
                                e.onComplete()
                            }
                        })))
                    }

                })
            }
        }
    }

}
