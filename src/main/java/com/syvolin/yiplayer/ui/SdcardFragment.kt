/*
 * Shows one camera's SD-card recordings: a strip of recorded days, a timeline seek bar and a list
 * of alert images for the chosen day. An activity-scoped PlayerViewModel pushes player and day
 * data in through the callback overrides, and user actions go back out as seekTo, setSeekTime and
 * setPlaybackPosition calls. The fragment needs the uid argument from newInstance, because
 * onCreateView uses it to find the device and camera before onActivityCreated wires up the view
 * model and views. Seek-bar moves wait one second on the handler before seeking. Each day's alerts
 * are fetched from the camera with RxJava and shown on the main thread.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.ViewModelProviders
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.BaseFragment
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.AntsCameraManage
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.CombinedPlayer
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.adapter.CloudImageAdapter
import com.syvolin.cloud.widget.CameraHistorySeekBar
import com.syvolin.yiplayer.viewmodel.PlayerViewModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_sdcard.*
import java.util.Date
import javax.inject.Inject

class SdcardFragment: BaseFragment(), CameraHistorySeekBar.CameraSeekBarDragListener,
    CombinedPlayer.PlayerCallback, AdapterView.OnItemClickListener {

    companion object {
        /**
         * Stores the uid under the "uid" key, which onCreateView reads back with !!, so a fragment
         * made any other way fails when its view is created.
         */
        fun newInstance(uid: String): SdcardFragment {
            val arg = Bundle()
            arg.putString("uid", uid)
            val f = SdcardFragment()
            f.arguments = arg
            return f
        }
    }

    private lateinit var playerViewModel: PlayerViewModel
    @Inject
    lateinit var deviceDataSource: DeviceManager
    private var deviceUid: String? = null
    private val tag = "SdcardFragment"
    /**
     * Index into the date view's videoDays; onSeekTimestampChanged, the date listener and
     * loadAlerts all use it to pick the current day.
     */
    private var dayPosition = 0
    private var device: DeviceStatus? = null
    /**
     * Makes setCameraEvents set the days and position only on its first call; after that it just
     * refreshes.
     */
    private var seekBarInitialized = false
    private val videoDays = ArrayList<CloudVideoDay>()
    private val cloudImageInfoList = ArrayList<CloudImageInfo>()
    /**
     * Holds only the current alert request; loadAlerts clears it before each new fetch.
     */
    private val disposables = CompositeDisposable()
    private lateinit var imageAdapter: CloudImageAdapter
    private var camera: AntsCamera? = null
    private var seekTimestamp = 0L
    private var paused = false
    /**
     * Reads seekTimestamp when it runs, not when it is posted, so it always seeks to the latest
     * dragged time.
     */
    private val delayedSeek = Runnable { seekWithDelay(seekTimestamp) }
    /**
     * Thirty days in milliseconds (30*24*60*60*1000 = 2,592,000,000); older timestamps count as
     * having no recording.
     */
    private val maxEventAgeMillis = 30 * 24 * 60 * 60 * 1000L

    override fun onCloudImagesChanged(images: List<CloudImageInfo>?) {
        TODO("Not yet implemented")
    }

    override fun onEventsChanged(events: ArrayList<SeekBarEvent>?) {
    }

    override fun onP2PProgress(progress: Long) {
        AppLogger.d(tag, "set p2p progress $progress")
        // Moves the seek bar to the playback progress reported over P2P.
        cameraVideoSeekBar.setProgress(progress)
    }

    override fun onDragStateChanged(isDraging: Boolean) {
        AppLogger.d(tag, "draging state changed $isDraging")
        playerViewModel.setDragging(isDraging)
    }

    override fun onVideoDaysChanged(videoDays: ArrayList<CloudVideoDay>) {
        // Keeps a private copy, so the caller's list can change without affecting this one.
        this.videoDays.clear()
        this.videoDays.addAll(videoDays)
        sdcardDateView?.setVideoDays(videoDays)
    }

    override fun setCameraEvents(videoDays: ArrayList<CloudVideoDay>?, dayPosition: Int, seekEvents: ArrayList<SeekBarEvent>) {
        AppLogger.d(tag, "set camera events ${videoDays?.size}")
        // While hidden, updates are dropped; onHiddenChanged pulls the current state again when
        // the fragment is shown.
        if (videoDays == null || isHidden) {
            AppLogger.error(tag, "camera video day is null, return directly")
            return
        }

        // Posted to the handler so the view changes run there, apart from the caller's thread.
        handler?.post {
            this@SdcardFragment.dayPosition = dayPosition
            if (!seekBarInitialized) {
                AppLogger.d(tag, "first init camera seek bar")
                seekBarInitialized = true
                sdcardDateView?.setVideoDays(videoDays)
                sdcardDateView?.setPosition(this.dayPosition)
                cameraVideoSeekBar?.setEvents(seekEvents)
            } else {
                AppLogger.d(tag, "update camera seek bar")
                sdcardDateView?.refresh()
                cameraVideoSeekBar?.setEvents(seekEvents)
            }
        }
    }

    override fun onSeekTimestampChanged(timestamp: Long) {
        // Treats a timestamp as empty when it is over thirty days old or the current day has no
        // events. Example: a timestamp 31 days back gives a gap of about 2.68e9 ms, which is more
        // than the limit.
        if (Date().time - timestamp > maxEventAgeMillis || playerViewModel.getCloudVideoDays()[dayPosition].seekBarEventList.isEmpty()) {
            val device = this.device
            // For an online device the bar stays enabled and the request is ignored; only an
            // offline or unknown device has dragging turned off.
            if (device != null && playerViewModel.isDeviceOnline(device)) {
                return
            }

            //时间戳表示没有录像，关闭拖动
            cameraVideoSeekBar.isEnabled = false
            return
        }

        this.seekTimestamp = timestamp
        // Debounce: each new timestamp cancels the pending seek and starts the one-second wait
        // again. Two drags 300 ms apart produce a single seek, one second after the second drag.
        handler.removeCallbacks(delayedSeek)
        handler.postDelayed(delayedSeek, 1000L)
        // Resets the view model's seek time to -1 while the delayed seek is still pending.
        playerViewModel.setSeekTime(-1L)
    }

    override fun onAudioStateChanged(enabled: Boolean) {
    }

    override fun onFrameUpdated() {
    }

    override fun onPlaybackStopped() {
    }

    override fun onCloudListLoaded(windows: ArrayList<CloudVideoDay>?, windowUrl: String?, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onPlayerReset() {
    }

    override fun onSeekRequested(position: Long, seek: Boolean) {
        // Forwards a seek time only when the caller marks the request as a real seek.
        if (seek) {
            playerViewModel.setSeekTime(position)
        }
    }

    override fun onDayPositionChanged(dayPosition: Int) {
        // Changes the date view only when the index exists in its current day list.
        if (sdcardDateView.videoDays != null && sdcardDateView.videoDays.size > dayPosition) {
            sdcardDateView.setPosition(dayPosition)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppLogger.d(tag, "on activity created set viewmodel")
        // Scoping to the activity shares this view model with other fragments of the same
        // activity. initViews then needs both the view model and the views inflated in
        // onCreateView.
        playerViewModel = ViewModelProviders.of(activity!!).get(PlayerViewModel::class.java)
        playerViewModel.setControlListener(this)
        initViews()
    }

    private fun initViews() {
        imageAdapter = CloudImageAdapter(context, cloudImageInfoList).apply {
            hideImage(true)
        }

        // Calls setMode(0) on the seek bar before the date listener or any events are set.
        cameraVideoSeekBar.setMode(0)
        sdcardDateView.setPositionChangeListener { position, isChange ->
            if (position >= 0 && position < sdcardDateView.videoDays.size) {
                this.dayPosition = position
                val day = sdcardDateView.videoDays[dayPosition]
                // Only a real change of day jumps playback to the start of that day's first event.
                if (isChange) {
                    if (day.seekBarEventList.isNotEmpty()) {
                        playerViewModel.setPlaybackPosition(day.seekBarEventList[0].startTime)
                    }
                }
                // A day without events gives the seek bar an empty list, so the previous day's
                // events disappear.
                if (day.seekBarEventList.isEmpty()) {
                    cameraVideoSeekBar.setEvents(day.seekBarEventList)
                }

                // Passes the day index to the view model as its window count and loads that day's
                // alerts.
                playerViewModel.setWindowCount(dayPosition)
                loadAlerts(dayPosition)
                AppLogger.d(tag, "sdcard date changed position = $dayPosition")
            } else {
                AppLogger.error(tag, "position is incorrect $position + day size = ${sdcardDateView.videoDays.size}")
            }
        }

        alertListView.adapter = imageAdapter
        alertListView.emptyView = findView(R.id.tvEmpty)
        alertListView.onItemClickListener = this
        // The fragment becomes the seek bar's progress listener only when a uid was supplied.
        if (!TextUtils.isEmpty(deviceUid)) {
            cameraVideoSeekBar.setOnProgressChangeListener(this)
        }

        sdcardDateView.setVideoDays(playerViewModel.getCloudVideoDays())
    }

    override fun onPlayerPaused() {
    }

    override fun onPlayerReady() {
    }

    private fun loadAlerts(position: Int) {
        if (position >= sdcardDateView.videoDays.size || position < 0) {
            AppLogger.error(tag, "index invalid $position")
            return
        }

        // Dropping the previous subscription keeps a late answer for another day from overwriting
        // this day's list.
        disposables.clear()
        val cloudDay = sdcardDateView.videoDays[position]
        // A day without video skips the camera request and shows the empty hint with a cleared
        // list.
        if (!cloudDay.isHasVideo) {
            tvEmpty.visibility = View.VISIBLE
            cloudImageInfoList.clear()
            imageAdapter.notifyDataSetChanged()
            return
        }

        val startTime = sdcardDateView.videoDays[position]!!.timeStamp.toInt()
        val day = sdcardDateView.videoDays[position]!!
        // The day's timeStamp is in seconds, so the range covers 86400 seconds. A day starting at
        // 1000 gives endTime 87399.
        val endTime = (day.timeStamp + 86400L - 1).toInt()

        disposables.add(Observable.create(object: ObservableOnSubscribe<List<CloudImageInfo>> {
            override fun subscribe(it: ObservableEmitter<List<CloudImageInfo>>) {
                // With no camera or command helper, nothing is emitted, and the list keeps what it
                // showed before.
                camera?.commandHelper?.getAlertEvents(startTime, endTime, object : CameraCommandHelper.OnGetAlertsCommandResponse() {
                    override fun onSuccess(images: ArrayList<CloudImageInfo>?) {
                        it.onNext(images ?: arrayListOf<CloudImageInfo>())
                    }

                    // Failures and timeouts both end in the error consumer below, which clears the
                    // list and shows the empty hint.
                    override fun onFailed(code: Int) {
                        it.onError(Throwable("Failed code:$code"))
                    }

                    override fun onTimeout() {
                        AppLogger.error("CVR_DATA", "Get alert timeout")
                        it.onError(Throwable("Timeout"))
                    }
                })
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<List<CloudImageInfo>>(scopeProvider))
                .subscribe(object : Consumer<List<CloudImageInfo>> {
                    override fun accept(t: List<CloudImageInfo>?) {
                        cloudImageInfoList.clear()
                        // A null result counts as an empty list, which shows tvEmpty instead of
                        // the list.
                        t?.let { cloudImageInfoList.addAll(t) }
                        if (cloudImageInfoList.isEmpty()) {
                            tvEmpty?.visibility = View.VISIBLE
                        } else {
                            tvEmpty?.visibility = View.GONE
                        }
                        imageAdapter.notifyDataSetChanged()
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        AppLogger.error(tag, "get alert failed $t")
                        cloudImageInfoList.clear()
                        imageAdapter.notifyDataSetChanged()
                        tvEmpty?.visibility = View.VISIBLE
                    }

                }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before deviceDataSource is used in onCreateView.
        PlayerInjector.playerComponent.injectSdcardFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        PlayerInjector.apply {
            playerComponent.injectSdcardFragment(this@SdcardFragment)
        }

        // The !! operators throw if the argument is missing or no device matches the uid. The
        // camera is looked up through the device's P2P representation.
        deviceUid = arguments!!.getString("uid")
        device = deviceDataSource.findDevice(deviceUid!!)
        camera = AntsCameraManage.getAntsCamera(PlayerInjector.cameraInterface.getP2PDevice(device!!))
        return inflater.inflate(R.layout.fragment_sdcard, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears, then disposes, so the alert request is cancelled and no later adds are kept.
        // Removing all handler callbacks also drops a pending delayedSeek.
        disposables.clear()
        disposables.dispose()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        when (hidden) {
            true -> {
                AppLogger.d(tag, "onhidden, do nothing")
            }

            false -> {
                // When the fragment is shown again, it reapplies the view model's days, play state
                // (as the day index) and records. The casts require the view model to return
                // ArrayList instances.
                val videoDays = playerViewModel.getCloudVideoDays() as ArrayList<CloudVideoDay>
                val dayPosition = playerViewModel.getPlayState()
                val seekEvents = playerViewModel.getRecordList() as ArrayList<SeekBarEvent>
                setCameraEvents(videoDays, dayPosition, seekEvents)
                updateViewVisibility()
                playerViewModel.resume()
            }
        }
    }

    private fun updateViewVisibility() {
        // Online devices show the date strip and seek bar. Offline devices show only the status
        // text, with the empty hint hidden as well.
        if (playerViewModel.isDeviceOnline(device!!)) {
            tvStatus.visibility = View.GONE
            sdcardDateView.visibility = View.VISIBLE
            cameraVideoSeekBar.visibility = View.VISIBLE
        } else {
            tvStatus.visibility = View.VISIBLE
            sdcardDateView.visibility = View.GONE
            cameraVideoSeekBar.visibility = View.GONE
            tvEmpty.visibility = View.GONE
        }
    }

    private fun seekPlayer(seekTime: Long) {
        if (device == null) {
            return
        }

        AntsLog.d("PlayerFragment", "seek to:${TimeUtils.formatTime(seekTime)}")
        // The device's lock state goes to TimeUtils.adjustSeekTime, and the adjusted value, not
        // the raw one, is sent to the player.
        val seekTimestamp = TimeUtils.adjustSeekTime(seekTime, device!!.isLocked)
        playerViewModel.seekTo(seekTimestamp)
    }

    private fun seekWithDelay(time: Long) {
        // While paused, delayed seeks are ignored, and the seek bar is not re-enabled.
        if (paused) {
            return
        }

        seekPlayer(time)
        doInUI({
            // Re-enables dragging, through doInUI with a delay of 10000, if the device is open and
            // the camera interface is not playing.
            if (device!!.isOpen && !PlayerInjector.cameraInterface.isPlaying()) {
                cameraVideoSeekBar.isEnabled = true
            }
        }, 10000)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // While the camera interface is playing, tapping an alert only shows a tip and does not
        // seek.
        if (PlayerInjector.cameraInterface.isPlaying()) {
            helper.showMessage(R.string.camera_playback_recording_tip)
            return
        }

        if (parent == alertListView) {
            val image = cloudImageInfoList[position]
            // The click position indexes cloudImageInfoList, which backs imageAdapter, so the two
            // stay aligned.
            playerViewModel.seekTo(image.createTime)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the shared player and recomputes the online/offline layout each time the
        // fragment resumes.
        playerViewModel.resume()
        updateViewVisibility()
    }

    override fun onTouchStateChanged(isTouching: Boolean) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
