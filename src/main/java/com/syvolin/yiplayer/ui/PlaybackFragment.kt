/*
 * Runs a playback screen that shows either camera-side recordings through a P2P player or cloud
 * recordings through an HLS player, with the choice held in playerType. onCreateView reads uid and
 * FROM_CLOUD from the arguments and looks up the device and its cloud info. onActivityCreated then
 * binds the activity-scoped PlayerViewModel and CloudViewModel, registers the fragment as the
 * player's control listener and calls initViews, which wires clicks, both date strips, both seek
 * bars and the delete-result LiveData observers. The player reports back through the
 * PlayerCallback overrides, which fill date strips, seek bars and the cloud image list, while user
 * seeks and date changes go back to the view model. An edit mode, toggled by ivEdit, lets the user
 * drag a time range on the cloud seek bar to download or delete it, or delete a whole day; the
 * shared selection state is selectionStartTime, selectionEndTime and dragSelectActive.
 */
package com.syvolin.yiplayer.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.fragment.CloudVideoDeleteFragment
import com.syvolin.cloud.newCloud.image.CloudRecordCache
import com.syvolin.cloud.newCloud.image.CloudRecordManager2 as CloudRecordManager
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.adapter.CloudImageAdapter
import com.syvolin.yiplayer.player.PlayerCallback
import com.syvolin.cloud.widget.CameraHistorySeekBar
import com.syvolin.cloud.widget.DragSelectionAreaView
import com.syvolin.cloud.widget.ScrollDateView
import com.syvolin.yiplayer.viewmodel.CloudViewModel
import com.syvolin.yiplayer.viewmodel.PlayerViewModel
import io.reactivex.disposables.Disposable
import java.util.Date
import javax.inject.Inject

/**
 * Implements the click, seek bar touch, player callback, list item click and drag selection
 * listener types, so one instance receives all of these events. The host must be an activity
 * because both view models are fetched from the activity scope.
 */
class PlaybackFragment : BaseFragment(), View.OnClickListener, CameraHistorySeekBar.OnHistoryTouchListener, PlayerCallback,
        AdapterView.OnItemClickListener, DragSelectionAreaView.DragSelectListener {

    /**
     * Injected fields are filled by injectPlaybackFragment at the start of onCreateView and must
     * not be read before then.
     */
    @Inject
    lateinit var yiStatistic: BuilderProvider
    @Inject
    lateinit var userDataSource: Account
    @Inject
    lateinit var deviceDataSource: DeviceManager

    /**
     * Assigned in onActivityCreated from the activity's ViewModelProviders, so other fragments of
     * the same activity share these instances; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerViewModel: PlayerViewModel
    private lateinit var cloudVideoViewModel: CloudViewModel

    private val TAG = "PlaybackFragment"
    /**
     * Holds TYPE_P2P (0) or TYPE_HLS (1) and decides which seek bar and date strip the player
     * callbacks update; changed only by initPlayerSource and the tvCloud and tvSdcard clicks.
     */
    private var playerType: Int = 0
    private var uid: String? = null
    /**
     * Guards the one-time source choice in initPlayerSource; after it is set, later calls only
     * clear the paused state.
     */
    private var firstInitDone = false
    private var fromCloud: Boolean = false
    // 支持外部传入开启录像回放
    private var startPlayingDeviceTime: Long = 0
    private var imageIndexVideoTimeStamp: String? = null
    /**
     * The first setCameraEvents call hands the days and position to the camera date strip; later
     * calls only refresh it and replace the events.
     */
    private var cameraSeekBarInitialized = false
    private var deviceInfo: DeviceStatus? = null
    /**
     * Index into videoDays for the cloud date strip, used by showDeleteDayDialog and
     * updateEmptyPrompt.
     */
    private var currentDatePosition: Int = 0
    /**
     * Index into the view model's day list for the camera date strip; onPlayerTimeChanged indexes
     * that list with it, so it must stay in range.
     */
    private var sdcardDatePosition: Int = 0
    /**
     * Local copy of the last list from onCloudVideoDaysLoaded, used for the whole-day delete
     * dialog and passed to the image index page.
     */
    private val videoDays = ArrayList<CloudVideoDay>()
    private val cloudImageInfoList = ArrayList<CloudImageInfo>()
    /**
     * Pixel positions of the selection handles on videoSeekBar, kept so updateDragSelectionTime
     * can turn them back into times after a zoom.
     */
    private var leftSelectPosX = 0F
    private var rightSelectPosX = 0F
    /**
     * Selection bounds in milliseconds; they are compared with Date().time and divided by 1000
     * before the delete request.
     */
    private var selectionStartTime: Long = 0
    private var selectionEndTime: Long = 0
    /**
     * True while a download or delete range is being picked; in HLS mode it keeps drags, seeks and
     * player time changes from moving the player.
     */
    private var dragSelectActive = false
    private var pinCodeRequired = false
    /**
     * While true, seekCameraPlayback ignores every request.
     */
    private var seekLocked = false
    /**
     * Debounce pair: onPlayerTimeChanged stores the newest time here and reposts seekRunnable, so
     * only the last time in a burst is sought.
     */
    private var pendingSeekTime = 0L
    private val seekRunnable = Runnable { seekCameraPlayback(pendingSeekTime) }
    private var disposable: Disposable? = null

    // 云端配置
    private var deviceCloudInfo: DeviceCloudInfo? = null
    /**
     * Whole days, rounded up, until the seven-day cloud service ends, as computed by
     * isCloudTempExpiringSoon.
     */
    private var daysLeft = 0

    /**
     * Five minutes in milliseconds (300,000). startDragSelection spreads the default range this
     * far on each side of the progress, and a download may span at most twice this, 600,000 ms.
     */
    private val SEEK_WINDOW: Long = 5 * 60 * 1000

    /**
     * Thirty minutes in milliseconds; a delete may span at most twice this, 3,600,000 ms.
     */
    private val DELETE_MAX_TIME: Long = 30 * 60 * 1000

    /**
     * 70 MiB, or 73,400,320 bytes; a download is refused when free space is at or below this.
     */
    private val MIN_SDCARD: Long = 70 * 1024 * 1024
    /**
     * One hour in milliseconds (3,600,000), which fits in an Int; isWithinHourOfSelection compares
     * against it.
     */
    private val ONE_HOUR = 60 * 60 * 1000
    /**
     * Thirty days in milliseconds. The Long literal makes the last multiplication happen in Long,
     * because 2,592,000,000 is above Int.MAX_VALUE.
     */
    private val SEEK_TIMEOUT = 30 * 24 * 3600 * 1000L
    /**
     * Day picked for a whole-day delete; loadDayVideos sets it and the mapLiveData observer reads
     * it to find that day's image range.
     */
    private var deleteDay: CloudVideoDay? = null

    /**
     * 是否下载页面
     */
    private var downloadMode: Boolean = false

    /**
     * Created in initViews over cloudImageInfoList, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    private lateinit var imageAdapter: CloudImageAdapter

    /**
     * Static entry points let the delete dialog listeners reach the private edit and delete
     * methods through the fragment they hold.
     */
    companion object {
        /**
         * Values stored in playerType and passed to playerViewModel.setMode.
         */
        private const val TYPE_P2P = 0
        private const val TYPE_HLS = 1

        /** The delete sheet's "part of the day": the selection to delete (DeleteChoiceListener). */
        fun resetEditUiOf(fragment: PlaybackFragment) = fragment.startDeleteSelection()

        /** The whole day's delete, confirmed (DeleteConfirmListener). */
        fun loadSelectedDay(fragment: PlaybackFragment, day: CloudVideoDay) = fragment.loadDayVideos(day)
    }

    /**
     * Injection runs first because deviceDataSource is used a few lines below. When uid is missing
     * or empty, deviceInfo and deviceCloudInfo stay null, and later code checks for that before
     * using them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        PlayerInjector.playerComponent.injectPlaybackFragment(this)
        if (arguments != null) {
            arguments!!.let {
                uid = it.getString("uid")
                fromCloud = it.getBoolean("FROM_CLOUD")
                if (!uid.isNullOrEmpty()) {
                    deviceInfo = deviceDataSource.findDevice(uid!!)
                    deviceCloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(uid!!)
                }
            }
        }
        return inflater.inflate(R.layout.fragment_playback, container, false)
    }

    /**
     * The view models must be assigned before initViews, which reads them. The record listener
     * added here is removed in onDestroy. isCloudTempExpiringSoon is called for its side effect of
     * setting daysLeft; its result is discarded.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCloudTempExpiringSoon()
        AppLogger.debugTagged(TAG, "on activity created set viewmodel")
        playerViewModel = ViewModelProviders.of(this.activity!!).get(PlayerViewModel::class.java)
        cloudVideoViewModel = ViewModelProviders.of(this.activity!!).get(CloudViewModel::class.java)
        playerViewModel.setControlListener(this)
        CloudRecordManager.getInstance().addListener(cloudRecordListener)
        initViews()
    }

    /**
     * The player is resumed only when the screen was not opened from the cloud list.
     */
    override fun onResume() {
        super.onResume()
        onResumeHook()
        if (!fromCloud) {
            playerViewModel.resume()
        }
    }

    private fun onResumeHook() {
    }

    /**
     * Calls playerViewModel.prepare, the same call made before fetching a day's map and before a
     * drag selection starts.
     */
    override fun onPause() {
        super.onPause()
        playerViewModel.prepare()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Removes the record listener and every pending handler callback, including seekRunnable, the
     * delayed scale updates and posted camera events, so none of them runs against a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        CloudRecordManager.getInstance().removeListener(cloudRecordListener)
        handler.removeCallbacksAndMessages(null)
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        disposable = null
    }

    /**
     * Hiding changes nothing. Showing again re-runs initPlayerSource, which after the first call
     * only clears the paused state. In P2P mode it also re-sends the camera days and events that
     * setCameraEvents skipped while the fragment was hidden, then resumes the player.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            AppLogger.debugTagged(TAG, "onhidden, do nothing")
        } else {
            initPlayerSource()
            // update camera events when shown again
            if (playerType == TYPE_P2P) {
                val videoDays = playerViewModel.getCloudVideoDays()
                val playList = playerViewModel.getRecordList()
                // The casts require the view model to return ArrayList instances for both lists.
                setCameraEvents(videoDays as ArrayList<CloudVideoDay>, playerViewModel.getPlayState(), playList as ArrayList<SeekBarEvent>)
            }
            playerViewModel.resume()
        }
    }

    /**
     * Landscape hides both date strips and portrait shows them. Each strip is then set to its own
     * current position again so it scrolls back to the stored day after the relayout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findView<ScrollDateView>(R.id.sdcardDateView).visibility = View.GONE
            findView<ScrollDateView>(R.id.recDateView).visibility = View.GONE
        } else {
            findView<ScrollDateView>(R.id.sdcardDateView).visibility = View.VISIBLE
            findView<ScrollDateView>(R.id.recDateView).visibility = View.VISIBLE
        }
        findView<ScrollDateView>(R.id.sdcardDateView).setDateViewPosition(findView<ScrollDateView>(R.id.sdcardDateView).currentPosition)
        findView<ScrollDateView>(R.id.recDateView).setDateViewPosition(findView<ScrollDateView>(R.id.recDateView).getCurrentPosition())
    }

    /**
     * Edit controls start disabled; onHlsLoadingChanged(false), onDatePositionChanged and
     * setQuickViewData turn them back on.
     */
    private fun initViews() {
        setEditControlsEnabled(false)
        findView<ImageView>(R.id.cloudTempArrow).setOnClickListener(this)
        // A recording device never gets the edit button from this path.
        deviceInfo?.apply {
            if (isRecording) {
                findView<ImageView>(R.id.ivEdit).visibility = View.GONE
            }
        }
        findView<DragSelectionAreaView>(R.id.dragSelectAreaView).setOnDragSelectListener(this)
        findView<RelativeLayout>(R.id.rlIotBuy).setOnClickListener(this)
        findView<TextView>(R.id.tvToBind).setOnClickListener(this)
        findView<TextView>(R.id.tvToSubscribe).setOnClickListener(this)
        findView<TextView>(R.id.tvBind).setOnClickListener(this)
        findView<TextView>(R.id.tvAll).setOnClickListener(this)
        findView<TextView>(R.id.tvCloud).setOnClickListener(this)
        findView<TextView>(R.id.tvSdcard).setOnClickListener(this)
        findView<TextView>(R.id.tvCancel).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findView<TextView>(R.id.tvConfirm).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findView<DragSelectionAreaView>(R.id.dragSelectAreaView).setLineColor(false)
        findView<TextView>(R.id.tvCancel).setOnClickListener(this)
        findView<ImageView>(R.id.ivEdit).setOnClickListener(this)
        findView<ImageView>(R.id.ivDownload).setOnClickListener(this)
        findView<ImageView>(R.id.ivDownloadAnim).setOnClickListener(this)
        findView<ImageView>(R.id.ivDelete).setOnClickListener(this)
        findView<TextView>(R.id.tvConfirm).setOnClickListener(this)
        findView<CameraHistorySeekBar>(R.id.videoSeekBar).setMode(0)
        findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).setMode(0)
        // Negative positions are ignored, and changes count only while the strip is enabled and
        // uid is set. The seek bar is disabled until onDatePositionChanged or setQuickViewData
        // enables it again. The stored index feeds the delete dialog, and the temp-service tip is
        // rechecked only when the strip reports this index as its current one.
        findView<ScrollDateView>(R.id.recDateView).setPositionChangeListener(object : ScrollDateView.DatePositionListener {
            override fun onPositionChanged(position: Int, isSelected: Boolean) {
                if (position < 0) {
                    return
                }
                if (findView<ScrollDateView>(R.id.recDateView) != null && findView<ScrollDateView>(R.id.recDateView).isEnabled()) {
                    if (!TextUtils.isEmpty(uid)) {
                        findView<CameraHistorySeekBar>(R.id.videoSeekBar).setEnabled(false)
                        currentDatePosition = position
                        playerViewModel.setWindowCount(position)
                        AppLogger.debugTagged(TAG, "date changed position = $position")
                        if (findView<ScrollDateView>(R.id.recDateView).isCurrentPosition(currentDatePosition)) {
                            updateCloudTempTip()
                        }
                    }
                }
            }
        })
        // A position outside the strip's own day list is logged and dropped. For a selected day
        // with events, playback jumps to the first event's start. An empty day clears the camera
        // seek bar by passing it that empty list.
        findView<ScrollDateView>(R.id.sdcardDateView).setPositionChangeListener(object : ScrollDateView.DatePositionListener {
            override fun onPositionChanged(position: Int, isSelected: Boolean) {
                if (position < 0 || position >= findView<ScrollDateView>(R.id.sdcardDateView).getVideoDays().size) {
                    AppLogger.errorTagged(TAG, "position is incorrect $position + day size = ${findView<ScrollDateView>(R.id.sdcardDateView).getVideoDays().size}")
                    return
                }
                sdcardDatePosition = position
                val day = findView<ScrollDateView>(R.id.sdcardDateView).getVideoDays()[sdcardDatePosition]
                if (isSelected && day.seekBarEventList.isNotEmpty()) {
                    playerViewModel.seekToEventTime(day.seekBarEventList[0].startTime)
                }
                if (day.seekBarEventList.isEmpty()) {
                    findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).setEvents(day.seekBarEventList)
                }
                playerViewModel.setWindowCount(position)
                AppLogger.debugTagged(TAG, "sdcard date changed position = $position")
            }
        })
        // The ListView shows tvEmpty on its own whenever the adapter has no items.
        imageAdapter = CloudImageAdapter(context, cloudImageInfoList)
        findView<ListView>(R.id.cloudImageListView).adapter = imageAdapter
        findView<ListView>(R.id.cloudImageListView).emptyView = findView<TextView>(R.id.tvEmpty)
        findView<ListView>(R.id.cloudImageListView).onItemClickListener = this
        if (!TextUtils.isEmpty(uid)) {
            // Zooming changes which time each pixel stands for, so 600 ms after a scale change the
            // selection times are recomputed from the stored handle pixels. The seek bar listeners
            // are registered only when uid is set.
            findView<CameraHistorySeekBar>(R.id.videoSeekBar).setScaleStatsListener(object : CameraHistorySeekBar.ScaleStatsListener {
                override fun onScaleChanged(lower: Int) {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            updateDragSelectionTime()
                        }
                    }, 600)
                }
            })
            findView<CameraHistorySeekBar>(R.id.videoSeekBar).setOnProgressChangeListener(this)
            findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).setOnProgressChangeListener(this)
        }
        // The source is chosen before the edit bar visibility is decided.
        initPlayerSource()
        // Three cases. Not from cloud, with a cloud-capable device and a non-empty device list,
        // the edit bar is shown. From cloud under the same conditions, the edit bar is shown and
        // the source switcher is hidden. Otherwise the edit bar is hidden only when there are no
        // devices, and is left as inflated in every other case.
        if (!(!fromCloud && deviceInfo != null && deviceInfo!!.supportsFeature(DeviceFeature.cloudSupport) && !deviceDataSource.getDevices().isEmpty())) {
            if (!(fromCloud && deviceInfo != null && deviceInfo!!.supportsFeature(DeviceFeature.cloudSupport) && !deviceDataSource.getDevices().isEmpty())) {
                // 没有设备
                if (deviceDataSource.getDevices().isEmpty()) {
                    findView<LinearLayout>(R.id.llEdit).visibility = View.GONE
                }
            } else {
                findView<LinearLayout>(R.id.llEdit).visibility = View.VISIBLE
                findView<LinearLayout>(R.id.llRadio).visibility = View.GONE
            }
        } else {
            findView<LinearLayout>(R.id.llEdit).visibility = View.VISIBLE
        }
        // The camera date strip gets the view model's days now, before the first setCameraEvents
        // call arrives.
        findView<ScrollDateView>(R.id.sdcardDateView).setVideoDays(playerViewModel.getCloudVideoDays())

        // Any value other than true, null included, dismisses the loading indicator.
        cloudVideoViewModel.loadingLiveData.observe(this, Observer {
            if (it == true) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        // Result of fetchCloudMap from loadDayVideos: non-null means the whole-day delete
        // succeeded. deleteDay.timeStamp is in seconds, so timeStamp 1,700,000,000 gives an image
        // range of 1,700,000,000,000 to 1,700,086,399,000 ms. With no deleteDay the observer
        // returns before the success toast.
        cloudVideoViewModel.mapLiveData.observe(this, Observer {
            setDragSelectActive(false)
            if (it != null) {
                playerViewModel.setDisplayMode(currentDatePosition)
                if (deleteDay == null) {
                    AntsLog.e(TAG, "delete day is null, return directly")
                    return@Observer
                }
                deleteCloudImagesInRange(uid!!, deleteDay!!.timeStamp * 1000, (deleteDay!!.timeStamp + 24 * 3600 - 1) * 1000)
                getHelper().showLongToastRes(R.string.cameraSetting_delete_hint_succeed)
            } else {
                getHelper().showLongToastRes(R.string.cameraSetting_delete_hint_failed)
            }
        })

        // Result of fetchCloudPlaybackUrl from the range delete confirmation in
        // requestDeleteVideos: non-null counts as success, so the player restarts and local images
        // inside the selected range are dropped.
        cloudVideoViewModel.urlLiveData.observe(this, Observer { url ->
            if (url != null) {
                playerViewModel.startPlayer()
                deleteCloudImagesInRange(uid!!, selectionStartTime, selectionEndTime)
                playerViewModel.setDisplayMode(currentDatePosition)
                getHelper().showLongToastRes(R.string.cameraSetting_delete_hint_succeed)
            } else {
                getHelper().showLongToastRes(R.string.cameraSetting_delete_hint_failed)
            }
        })
    }

    /**
     * Reloads cloud days for the range, then removes images whose createTime lies in the inclusive
     * range [startTime, endTime] in milliseconds. The iterator's remove is used so the list can
     * shrink during the loop without a ConcurrentModificationException.
     */
    private fun deleteCloudImagesInRange(uid: String, startTime: Long, endTime: Long) {
       cloudVideoViewModel.loadCloudDays(uid, startTime, endTime)
        // Delete image
        val it = cloudImageInfoList.iterator()
        while (it.hasNext()) {
            val img = it.next()
            if (startTime <= img.createTime && endTime >= img.createTime) {
                it.remove()
            }
        }
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Only the two ends are compared with now. With the end 55 minutes ago, 3,300,000 < 3,600,000,
     * so the result is true and the delete is refused.
     */
    private fun isWithinHourOfSelection(): Boolean {
        val current = Date().time
        return Math.abs(current - selectionStartTime) < ONE_HOUR || Math.abs(current - selectionEndTime) < ONE_HOUR
    }


    /**
     * With no seven-day service, expireMillis stays 0, daysLeft becomes 0 and the result equals
     * userDataSource.isExpired. Rounding is up, so 1.5 days left gives 2, and -0.5 gives 0.
     */
    private fun isCloudTempExpiringSoon(): Boolean {
        val sevenDayCloudService = CloudRepository.getInstance().getNearlySevenDay()
        var expireMillis = 0L
        sevenDayCloudService?.apply {
            expireMillis = getAddSevenEndTime() - System.currentTimeMillis()
        }
        daysLeft = Math.ceil(expireMillis.toDouble() / 86400000L).toInt()
        return userDataSource.isExpired && daysLeft <= 7
    }

    /**
     * The tip appears only when the cloud tab is selected, a free service exists, some device has
     * cloud info that is neither in service nor bound, and the temporary service is not expiring
     * soon. Tapping the tip opens CloudManagementActivity, and the click listener is set again on
     * each call.
     */
    private fun updateCloudTempTip() {
        if (findView<TextView>(R.id.tvCloud).isSelected()) {
            CloudRepository.getInstance().findFreeService()?.let {
                if (findUnboundCloudInfo() != null) {
                    findView<ImageView>(R.id.iv_image_notice).setImageResource(R.drawable.ic_low_battery_tip)
                    findView<ImageView>(R.id.cloudTempArrow).setImageResource(R.drawable.ic_tip_arrow_right)
                    findView<LinearLayout>(R.id.llToBind).visibility = View.GONE
                    if (isCloudTempExpiringSoon()) {
                        findView<LinearLayout>(R.id.llCloudTempTip).visibility = View.GONE
                    } else {
                        findView<LinearLayout>(R.id.llCloudTempTip).visibility = View.VISIBLE
                        findView<LinearLayout>(R.id.llCloudTempTip).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                startActivity(Intent(context, CloudManagementActivity::class.java))
                            }
                        })
                    }
                } else {
                    findView<LinearLayout>(R.id.llCloudTempTip).visibility = View.GONE
                }
            } ?: run {
                findView<LinearLayout>(R.id.llCloudTempTip).visibility = View.GONE
            }
        } else {
            findView<LinearLayout>(R.id.llCloudTempTip).visibility = View.GONE
        }
    }

    /**
     * The edit button, cloud date strip, cloud seek bar and the all-images link are always
     * switched together.
     */
    private fun setEditControlsEnabled(enabled: Boolean) {
        findView<ImageView>(R.id.ivEdit).isEnabled = enabled
        findView<ScrollDateView>(R.id.recDateView).isEnabled = enabled
        findView<CameraHistorySeekBar>(R.id.videoSeekBar).isEnabled = enabled
        findView<TextView>(R.id.tvAll).isEnabled = enabled
    }

    /**
     * Entry point for the player side to lock the edit controls.
     */
    override fun disableEditControls() {
        setEditControlsEnabled(false)
    }

    /**
     * Does nothing without deviceInfo. Otherwise it locks the edit controls and converts the time
     * with TimeUtils.toDeviceTime, using the device's isLocked flag, before playFrom.
     */
    private fun seekToDeviceTime(time: Long) {
        if (deviceInfo != null) {
            setEditControlsEnabled(false)
            AntsLog.d("PlayerFragment", "seek to:" + TimeUtils.formatTime(time))
            playerViewModel.playFrom(TimeUtils.toDeviceTime(time, deviceInfo!!.isLocked))
        }
    }

    /**
     * After the seek, a UI task 10 s later enables the camera seek bar again, but only if the
     * device is open and the player is not busy.
     */
    private fun seekCameraPlayback(time: Long) {
        if (seekLocked) {
            return
        }
        seekToDeviceTime(time)
        // re-enable the camera seek bar after a while
        doInUI(Runnable {
            if (deviceInfo!!.isOpen && !playerViewModel.isBusy()) {
                findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).isEnabled = true
            }
        }, 10000L)
    }

    /**
     * Only the first call chooses a source. From cloud, the source switcher is hidden and HLS is
     * fixed without calling setMode. Otherwise, with a device: a preset start time picks SD or
     * cloud by online state and plays from it; a device without SD support gets HLS; an offline
     * device goes to cloud. An online device goes to SD when its cloud info is bound and in
     * service or has video, or when it has no cloud info, and goes to cloud otherwise.
     */
    private fun initPlayerSource() {
        if (!firstInitDone) {
            AppLogger.debugTagged(TAG, "first init player")
            firstInitDone = true
            if (fromCloud) {
                findView<LinearLayout>(R.id.llRadio).visibility = View.GONE
                findView<TextView>(R.id.tvCloudTitle).visibility = View.VISIBLE
                findView<LinearLayout>(R.id.llPlayTitle).visibility = View.GONE
                playerType = TYPE_HLS
                findView<TextView>(R.id.tvCloud).isSelected = true
            } else {
                deviceInfo?.let {
                    if (startPlayingDeviceTime > 0) {
                        // 优先开启录像回放
                        if (playerViewModel.isDeviceOnline(it)) {
                            AppLogger.errorTagged(TAG, "to sdcard")
                            // callOnClick runs onClick at once, which sets playerType and the view
                            // model mode, so the check below sees the new type.
                            findView<TextView>(R.id.tvSdcard).callOnClick()
                        } else {
                            AppLogger.errorTagged(TAG, "to cloud")
                            findView<TextView>(R.id.tvCloud).callOnClick()
                        }
                        // P2P playback takes device time, while HLS takes the stored time
                        // unchanged.
                        if (playerType == TYPE_P2P) {
                            playerViewModel.playFrom(TimeUtils.toDeviceTime(startPlayingDeviceTime, deviceInfo!!.isLocked))
                        } else {
                            playerViewModel.playFrom(startPlayingDeviceTime)
                        }
                    } else if (!it.supportsFeature(DeviceFeature.sdcardSupport)) {
                        findView<LinearLayout>(R.id.llRadio).visibility = View.GONE
                        playerType = TYPE_HLS
                    } else {
                        if (!playerViewModel.isDeviceOnline(it)) {
                            findView<TextView>(R.id.tvCloud).callOnClick()
                            playerType = TYPE_HLS
                        } else {
                            deviceCloudInfo?.let {
                                if (it.isInService() && it.hasBind()) {
                                    findView<TextView>(R.id.tvSdcard).callOnClick()
                                    playerType = TYPE_P2P
                                } else if (deviceCloudInfo!!.hasVideo()) {
                                    findView<TextView>(R.id.tvSdcard).callOnClick()
                                    playerType = TYPE_P2P
                                } else {
                                    findView<TextView>(R.id.tvCloud).callOnClick()
                                    playerType = TYPE_HLS
                                }
                            } ?: run {
                                findView<TextView>(R.id.tvSdcard).callOnClick()
                                playerType = TYPE_P2P
                            }
                        }
                    }
                }
                playerViewModel.setMode(playerType)
            }
            AppLogger.debugTagged(TAG, "current player is " + if (playerType == TYPE_P2P) "p2p" else "hls")
            updateSourceView()
        }
        // Runs on every call, so showing the fragment again always clears the paused state.
        playerViewModel.setPausedState(false)
    }

    /**
     * Walks every device and returns the last one whose cloud info is neither in service nor
     * bound, or null when none matches. Each device's deviceName must be non-null.
     */
    private fun findUnboundCloudInfo(): DeviceCloudInfo? {
        var deviceCloudInfo: DeviceCloudInfo? = null
        deviceDataSource.getDevices().forEach {
            val cloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(it.deviceName!!)
            cloudInfo?.let {
                if (!cloudInfo.isInService() && !cloudInfo.hasBind()) {
                    deviceCloudInfo = cloudInfo
                }
            }
        }
        return deviceCloudInfo
    }

    fun currentPlayerType(): Int {
        return playerType
    }

    /**
     * True once initPlayerSource has made its first source choice.
     */
    fun isPlayerInitialized(): Boolean {
        return firstInitDone
    }

    /**
     * Repeats the preset-start logic of initPlayerSource on demand and needs a non-null
     * deviceInfo: online devices go to SD with device-time conversion, others go to cloud with the
     * time as given.
     */
    fun switchSourceAndPlay(time: Long) {
        if (playerViewModel.isDeviceOnline(deviceInfo!!)) {
            AppLogger.errorTagged(TAG, "to sdcard")
            findView<TextView>(R.id.tvSdcard).callOnClick()
        } else {
            AppLogger.errorTagged(TAG, "to cloud")
            findView<TextView>(R.id.tvCloud).callOnClick()
        }
        if (playerType == TYPE_P2P) {
            playerViewModel.playFrom(TimeUtils.toDeviceTime(time, deviceInfo!!.isLocked))
        } else {
            playerViewModel.playFrom(time)
        }
    }

    /**
     * Clears the time offset and plays without device-time conversion, so the caller passes a
     * value the player can take directly.
     */
    fun playFromDeviceTime(time: Long) {
        AppLogger.debugTagged(TAG, "parseParams mStartPlayingDeviceTime:$time")
        playerViewModel.setTimeOffset(0L)
        playerViewModel.playFrom(time)
    }

    fun setStartPlayingTime(time: Long) {
        startPlayingDeviceTime = time
    }

    fun setDragSelectActive(active: Boolean) {
        dragSelectActive = active
    }

    /**
     * Re-enables the date strip and seek bar that were locked during selection. It builds a record
     * job from the selection range and current time, initialises the cache before saving the job,
     * starts recording through the record manager, ends selection mode and opens the download
     * route.
     */
    private fun launchDownloadPage() {
        findView<ScrollDateView>(R.id.recDateView).isEnabled = true
        findView<CameraHistorySeekBar>(R.id.videoSeekBar).isEnabled = true
        val info = CloudRecordInfo(playerViewModel.getSplitCount(),
                userDataSource.profile.email, uid, 1,
                selectionStartTime, selectionEndTime, System.currentTimeMillis())
        CloudRecordCache.getInstance().init(context!!.applicationContext)
        CloudRecordCache.getInstance().save(info)
        CloudRecordManager.getInstance().startRecording(info, scopeProvider)
        dragSelectActive = false

        ARouter.getInstance().build("/cloud/videodownload").navigation()
    }

    /**
     * An index outside videoDays only ends selection. The last day in the list counts as today, so
     * with 7 days, position 6 is today. The dialog's listener gets this fragment, the day and the
     * confirm message.
     */
    private fun showDeleteDayDialog() {
        AppLogger.debugTagged(TAG, " mCurrentPosition: $currentDatePosition mVideoDays: ${videoDays.size}")
        if (currentDatePosition >= videoDays.size || currentDatePosition < 0) {
            dragSelectActive = false
            return
        }
        val day = videoDays[currentDatePosition]
        val dateStr = TimeUtils.formatDate(day.timeStamp * 1000)
        val isToday = currentDatePosition == (videoDays.size - 1)
        String.format(getString(R.string.cloud_deleteAllVideo), dateStr)
        val message = String.format(getString(R.string.cloud_deleteVideoConfirm), dateStr)
        val dialog = CloudVideoDeleteFragment.newInstance(dateStr, true)
        dialog.setListener(DeleteChoiceListener(this, isToday, message, day))
        dialog.show(childFragmentManager)
    }

    /**
     * Reached through resetEditUiOf when partial deletion is chosen. It locks the date strip and
     * swaps the download and delete icons for a confirm label, and downloadMode false routes the
     * confirm tap to requestDeleteVideos.
     */
    private fun startDeleteSelection() {
        findView<ScrollDateView>(R.id.recDateView).isEnabled = false
        downloadMode = false
        findView<ImageView>(R.id.ivDownload).visibility = View.GONE
        findView<ImageView>(R.id.ivDelete).visibility = View.GONE
        findView<ImageView>(R.id.ivDownloadAnim).visibility = View.GONE
        findView<TextView>(R.id.tvConfirm).setText(getString(R.string.system_delete2))
        findView<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
        startDragSelection(downloadMode)
    }

    /**
     * Does nothing unless selection is active. It maps the stored handle pixels to times through
     * the seek bar, and it updates the overlay and labels only while the overlay is visible.
     */
    private fun updateDragSelectionTime() {
        if (!dragSelectActive) {
            return
        }
        val timePair = findView<CameraHistorySeekBar>(R.id.videoSeekBar).getSelectTimeRange(leftSelectPosX, rightSelectPosX)
        selectionStartTime = timePair.first
        selectionEndTime = timePair.second
        if (findView<DragSelectionAreaView>(R.id.dragSelectAreaView).visibility == View.VISIBLE) {
            findView<DragSelectionAreaView>(R.id.dragSelectAreaView).updateSelection(selectionStartTime, selectionEndTime)
            findView<TextView>(R.id.tvStartTime).setText(TimeUtils.formatTime(selectionStartTime))
            findView<TextView>(R.id.tvFinishTime).setText(TimeUtils.formatTime(selectionEndTime))
        }
    }

    /**
     * Dropped when days is null or the fragment is hidden; onHiddenChanged sends the data again
     * once the fragment is shown. The work is posted to the handler so it runs on the handler's
     * thread in call order.
     */
    override fun setCameraEvents(days: ArrayList<CloudVideoDay>?, position: Int, eventArrayList: ArrayList<SeekBarEvent>) {
        AppLogger.debugTagged(TAG, "set camera events " + days?.size)
        if (days == null || isHidden) {
            AppLogger.errorTagged(TAG, "camera video day is null, return directly")
            return
        }
        handler?.post(object : Runnable {
            override fun run() {
                sdcardDatePosition = position
                // The first call installs days, position and events; later calls refresh the strip
                // and replace only the events.
                if (!cameraSeekBarInitialized) {
                    AppLogger.debugTagged(TAG, "first init camera seek bar")
                    cameraSeekBarInitialized = true
                    findView<ScrollDateView>(R.id.sdcardDateView)?.apply {
                        setVideoDays(days)
                    }
                    findView<ScrollDateView>(R.id.sdcardDateView)?.apply {
                        setPosition(sdcardDatePosition)
                    }
                    findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar)?.apply {
                        setEvents(eventArrayList)
                    }
                } else {
                    AppLogger.debugTagged(TAG, "update camera seek bar")
                    findView<ScrollDateView>(R.id.sdcardDateView)?.apply {
                        refresh()
                    }
                    findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar)?.apply {
                        setEvents(eventArrayList)
                    }
                }
            }
        })
    }

    /**
     * 更新空状态提示
     */
    override fun updateEmptyPrompt() {
        // Picks which empty-state prompt to show for the current source, based on device count,
        // binding, service state and whether content exists.
        AppLogger.debugTagged(TAG, "show cloud promp type = " + playerType)
        // In HLS mode, cloud images or a recording device hide every prompt. Otherwise no devices
        // shows the no-device view, a bound in-service plan shows nothing, and the rest pick bind,
        // new-user or no-cloud in that priority.
        if (playerType == TYPE_HLS) {
            findView<FrameLayout>(R.id.flEmpty)?.visibility = View.GONE
            findView<TextView>(R.id.tvStatus)?.visibility = View.GONE
            if (cloudImageInfoList.isNotEmpty()
                    || (deviceInfo != null && deviceInfo!!.isRecording)) {
                AppLogger.debugTagged(TAG, "has cloud image, ignore cloud prompt")
                findView<LinearLayout>(R.id.llNoDevice)?.visibility = View.GONE
                findView<LinearLayout>(R.id.llToBind)?.visibility = View.GONE
                findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
            } else {
                findView<LinearLayout>(R.id.llTip)?.visibility = View.GONE
                if (deviceDataSource.getBoundDevices().isEmpty() || deviceDataSource.getDevices().isEmpty()) {
                    findView<RelativeLayout>(R.id.rlTitle)?.visibility = View.GONE
                    findView<LinearLayout>(R.id.llNoDevice)?.visibility = View.VISIBLE
                } else if (deviceCloudInfo != null && deviceCloudInfo!!.isInService() && deviceCloudInfo!!.hasBind()) {
                    // 有套餐，已绑定
                } else {
                    findView<LinearLayout>(R.id.llNoDevice)?.visibility = View.GONE
                    if (CloudRepository.getInstance().findAvailableService() != null) {
                        findView<LinearLayout>(R.id.llToBind)?.visibility = View.VISIBLE
                        findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                        findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
                    } else if (CloudRepository.getInstance().shouldShowNewCloud()) {
                        findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.VISIBLE
                        findView<LinearLayout>(R.id.llToBind)?.visibility = View.GONE
                        findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                    } else {
                        findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.VISIBLE
                        findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
                        findView<LinearLayout>(R.id.llToBind)?.visibility = View.GONE
                    }
                    // The cloud timeline stays visible only when the device's cloud info reports
                    // video; otherwise the no-service status replaces it.
                    if (deviceCloudInfo?.hasVideo() ?: false) {
                        findView<ScrollDateView>(R.id.recDateView)?.visibility = View.VISIBLE
                        findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.visibility = View.VISIBLE
                        findView<TextView>(R.id.tvStatus)?.visibility = View.GONE
                    } else {
                        findView<TextView>(R.id.tvStatus)?.setText(R.string.yiiot_no_cloud_service)
                        findView<TextView>(R.id.tvStatus)?.visibility = View.VISIBLE
                        findView<ScrollDateView>(R.id.recDateView)?.visibility = View.GONE
                        findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.visibility = View.GONE
                    }
                }
            }
            // When the configured region equals the module's region and no service is in use, the
            // timeline is hidden again unless there is video.
            if (CloudConfig.PARAMS.getRegion() == CloudFacade.moduleConfig.region && !CloudRepository.getInstance().hasInService()) {
                if (!(deviceCloudInfo?.hasVideo() ?: false)) {
                    findView<ScrollDateView>(R.id.recDateView)?.visibility = View.GONE
                    findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.visibility = View.GONE
                }
            }
            if (findView<ScrollDateView>(R.id.recDateView).isCurrentPosition(currentDatePosition)) {
                updateCloudTempTip()
            }
        } else {
            // In P2P mode, a recording device shows flEmpty. A bound in-service plan shows flEmpty
            // when there is no free service and the bind prompt when there is one. Otherwise the
            // same bind, new-user or no-cloud priority applies.
            findView<TextView>(R.id.tvStatus)?.visibility = View.GONE
            if (deviceInfo != null && deviceInfo!!.isRecording) {
                    findView<FrameLayout>(R.id.flEmpty)?.visibility = View.VISIBLE
            } else if (deviceCloudInfo != null && deviceCloudInfo!!.isInService() && deviceCloudInfo!!.hasBind()) {
                    if (CloudRepository.getInstance().findFreeService() == null) {
                        findView<FrameLayout>(R.id.flEmpty)?.visibility = View.VISIBLE
                    } else {
                        findView<LinearLayout>(R.id.llToBind)?.visibility = View.VISIBLE
                        findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
                        findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                    }
            } else {
                findView<FrameLayout>(R.id.flEmpty)?.visibility = View.GONE
                if (CloudRepository.getInstance().findAvailableService() != null) {
                    findView<LinearLayout>(R.id.llToBind)?.visibility = View.VISIBLE
                    findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
                    findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                } else if (CloudRepository.getInstance().shouldShowNewCloud()) {
                    findView<LinearLayout>(R.id.llToBind)?.visibility = View.GONE
                    findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.VISIBLE
                    findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                } else {
                    findView<LinearLayout>(R.id.llToBind)?.visibility = View.GONE
                    findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
                    findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.VISIBLE
                }
            }
            // The camera timeline is shown only for a device that is online and open; in every
            // other case the no-SD-card status is shown instead.
            if (deviceInfo != null && playerViewModel.isDeviceOnline(deviceInfo!!) && deviceInfo!!.isOpen) {
                findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar)?.visibility = View.VISIBLE
                findView<ScrollDateView>(R.id.sdcardDateView)?.visibility = View.VISIBLE
                findView<TextView>(R.id.tvStatus)?.visibility = View.GONE
            } else {
                findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar)?.visibility = View.GONE
                findView<ScrollDateView>(R.id.sdcardDateView)?.visibility = View.GONE
                findView<TextView>(R.id.tvStatus)?.setText(R.string.yiiot_no_SD_card)
                findView<TextView>(R.id.tvStatus)?.visibility = View.VISIBLE
            }
            // With no devices, both source tabs are disabled and the no-device view replaces the
            // other prompts.
            if (deviceDataSource.getDevices().isEmpty()) {
                findView<RelativeLayout>(R.id.rlTitle)?.visibility = View.GONE
                findView<RelativeLayout>(R.id.llNewUser)?.visibility = View.GONE
                findView<TextView>(R.id.tvStatus)?.visibility = View.GONE
                findView<LinearLayout>(R.id.llNoDevice)?.visibility = View.VISIBLE
                findView<LinearLayout>(R.id.llNoCloud)?.visibility = View.GONE
                findView<TextView>(R.id.tvSdcard)?.isEnabled = false
                findView<TextView>(R.id.tvCloud)?.isEnabled = false
            } else {
                findView<LinearLayout>(R.id.llNoDevice)?.visibility = View.GONE
                findView<TextView>(R.id.tvSdcard)?.isEnabled = true
                findView<TextView>(R.id.tvCloud)?.isEnabled = true
            }
        }
    }

    /**
     * Reached through loadSelectedDay after a whole-day delete is confirmed. The ivEdit click
     * toggles edit mode, so it leaves edit mode when it is on. The range is in seconds, so
     * timeStamp 1,700,000,000 requests 1,700,000,000 to 1,700,086,400, and the result arrives in
     * the mapLiveData observer.
     */
    private fun loadDayVideos(day: CloudVideoDay?) {
        dragSelectActive = false
        if (day == null) {
            return
        }
        findView<ImageView>(R.id.ivEdit).callOnClick() //退出编辑
        deleteDay = day
        val timeStamp = day.timeStamp
        val time = day.timeStamp + 24 * 3600
        playerViewModel.prepare()
        cloudVideoViewModel.fetchCloudMap(uid!!, timeStamp, time)
    }

    /**
     * Free space is read from external storage when mounted, else from the data directory. For
     * example, 4,096-byte blocks × 17,920 free blocks = 73,400,320 bytes, which equals MIN_SDCARD
     * and is refused because the check is at or below.
     */
    private fun requestDownloadVideos() {
        val storageDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) Environment.getExternalStorageDirectory()
        else Environment.getDataDirectory()
        val stat = StatFs(storageDir.path)
        val blockSize = stat.blockSize.toLong()
        if (blockSize * stat.availableBlocks <= MIN_SDCARD) {
            getHelper().showLongToastRes(R.string.cloud_insufficientSpace)
            return
        }
        // A range longer than 600,000 ms, even 600,001, is rejected.
        if ((selectionEndTime - selectionStartTime) > (SEEK_WINDOW * 2)) {
            getHelper().showLongToastRes(R.string.cloud_videoDownloadPeriod_err)
        } else {
            var isDuringTime = false
            val events = findView<CameraHistorySeekBar>(R.id.videoSeekBar).getEvents()
            // The selection must touch a cloud event: its start inside the event, its end inside
            // the event, or the event wholly inside it.
            for (seekEvent in events) {
                if ((seekEvent.startTime <= selectionStartTime  && selectionStartTime <= seekEvent.endTime)
                        || (seekEvent.startTime <= selectionEndTime && selectionEndTime <= seekEvent.endTime)
                        || (selectionStartTime <= seekEvent.startTime && seekEvent.endTime <= selectionEndTime)) {
                    isDuringTime = true
                    break
                }
            }
            if (!isDuringTime) {
                getHelper().showLongToastRes(R.string.cloud_selectTime)
                return
            }
            // On mobile data, the user confirms before the download starts. Both paths toggle edit
            // mode off before opening the download page.
            if (getHelper().isMobileConnected) {
                getHelper().showDialogRes(R.string.cloud_noWifiHint, R.string.cancel, R.string.cloud_noWifi_continue, object : DialogButtonListener {
                    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
                    }

                    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                        findView<ImageView>(R.id.ivEdit).callOnClick()
                        launchDownloadPage()
                    }
                })
            } else {
                findView<ImageView>(R.id.ivEdit).callOnClick()
                launchDownloadPage()
            }
        }
    }

    /**
     * Integer division truncates, so 1,500 ms becomes 1 s.
     */
    private fun toSeconds(millis: Long): Long {
        return millis / 1000
    }

    /**
     * Checks run in order: within an hour of now, then longer than 3,600,000 ms, then no overlap
     * with any event. In the overlap test, && binds tighter than ||, so the unbracketed condition
     * groups the same three pairs as in requestDownloadVideos. Confirming leaves edit mode,
     * unlocks the timeline and requests the range in seconds, with the result handled by the
     * urlLiveData observer.
     */
    private fun requestDeleteVideos() {
        if (isWithinHourOfSelection()) {
            getHelper().showShortToastRes(R.string.cloud_unableDeleteVideo_inHour)
        } else if ((selectionEndTime - selectionStartTime) > DELETE_MAX_TIME * 2) {
            getHelper().showLongToastRes(R.string.cloud_videoDeletePeriod_err)
            return
        } else {
            var isDuringTime = false
            for (seekEvent in findView<CameraHistorySeekBar>(R.id.videoSeekBar).getEvents()) {
                if (seekEvent.startTime <= selectionStartTime
                        && selectionStartTime <= seekEvent.endTime || seekEvent.startTime <= selectionEndTime
                        && selectionEndTime <= seekEvent.endTime || selectionStartTime <= seekEvent.startTime
                        && seekEvent.endTime <= selectionEndTime) {
                    isDuringTime = true
                    break
                }
            }
            if (!isDuringTime) {
                getHelper().showLongToastRes(R.string.cloud_selectTime)
            } else {
                getHelper().showMessageDialogRes(R.string.cloud_videoDeleteConfirm, object : DialogButtonListener{
                    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
                    }

                    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                        findView<ImageView>(R.id.ivEdit).callOnClick()
                        findView<ScrollDateView>(R.id.recDateView).isEnabled = true
                        findView<CameraHistorySeekBar>(R.id.videoSeekBar).isEnabled = true
                        cloudVideoViewModel.fetchCloudPlaybackUrl(uid!!,  toSeconds(selectionStartTime), toSeconds(selectionEndTime))
                    }
                })
            }
        }
    }

    /**
     * In HLS mode, drags during selection are kept from the player so playback holds its position
     * while the handles move; P2P always forwards the drag.
     */
    override fun onDraggingChanged(dragging: Boolean) {
        AppLogger.debugTagged(TAG, "draging state changed $dragging")
        if (playerType == TYPE_HLS) {
            if (!dragSelectActive) {
                playerViewModel.setDragging(dragging)
            }
        } else {
            playerViewModel.setDragging(dragging)
        }
    }

    /**
     * HLS updates the offset on every move and commits a seek on touch-up only outside selection,
     * then recomputes the selection times. P2P seeks only on touch-up.
     */
    override fun onSeekChanged(progress: Long, touchUp: Boolean) {
        if (playerType == TYPE_HLS) {
            playerViewModel.setTimeOffset(progress)
            if (touchUp && !dragSelectActive) {
                playerViewModel.setSeekTime(progress)
            }
            updateDragSelectionTime()
        } else if (touchUp){
            playerViewModel.setSeekTime(progress)
        }
    }

    /**
     * HLS re-enables the seek bar and strip that the date listener and setEditControlsEnabled
     * lock. P2P moves the strip only for an index within its days, so with 3 days, position 3 is
     * ignored.
     */
    override fun onDatePositionChanged(position: Int) {
        if (playerType == TYPE_HLS) {
            findView<CameraHistorySeekBar>(R.id.videoSeekBar).setEnabled(true)
            findView<ScrollDateView>(R.id.recDateView).isEnabled = true
            findView<ScrollDateView>(R.id.recDateView).setPosition(position)
        } else {
            if (findView<ScrollDateView>(R.id.sdcardDateView).getVideoDays() != null && findView<ScrollDateView>(R.id.sdcardDateView).getVideoDays().size > position) {
                findView<ScrollDateView>(R.id.sdcardDateView).setPosition(position)
            }
        }
    }

    /**
     * Progress goes to the seek bar of the active source. In P2P mode it is also forwarded to the
     * player listener with event code 26.
     */
    override fun setProgressFromPlayer(progress: Long) {
        if (playerType == TYPE_HLS) {
            findView<CameraHistorySeekBar>(R.id.videoSeekBar).setProgress(progress)
            AppLogger.debugTagged(TAG, "set hls progress $progress")
        } else {
            AppLogger.debugTagged(TAG, "set p2p progress $progress")
            findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).setProgress(progress)
            playerViewModel.getPlayerListener()?.onEvent(26, progress)
        }
    }

    override fun setVideoSeekBarEnabled(isEnabled: Boolean) {
        findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.apply {
            this.setEnabled(isEnabled)
        }
    }

    /**
     * Keeps a local copy for the delete dialog and the image index page. The cloud timeline is
     * shown only when the list is non-empty and devices exist.
     */
    override fun onCloudVideoDaysLoaded(list: ArrayList<CloudVideoDay>) {
        videoDays.clear()
        videoDays.addAll(list)
        findView<ScrollDateView>(R.id.recDateView)?.apply {
            setVideoDays(list)
        }
        if (list.isNotEmpty() && !deviceDataSource.getDevices().isEmpty()) {
            findView<ScrollDateView>(R.id.recDateView)?.apply {
                this.visibility = View.VISIBLE
            }
            findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.apply {
                this.visibility = View.VISIBLE
            }
        } else {
            findView<ScrollDateView>(R.id.recDateView)?.apply {
                this.visibility = View.GONE
            }
            findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.apply {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * No events hides the edit button. Events show the seek bar, and show the edit button only
     * when the device is online. Both cases pass the list, or null, to the player listener with
     * event code 38.
     */
    override fun onCloudEventsLoaded(events: ArrayList<SeekBarEvent>?) {
        findView<CameraHistorySeekBar>(R.id.videoSeekBar).setEvents(events)
        AppLogger.debugTagged(TAG, "set cloud events")
        if (events.isNullOrEmpty()) {
            findView<ImageView>(R.id.ivEdit).visibility = View.GONE
            playerViewModel.getPlayerListener()?.onEvent(38, null)
        } else {
            findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.apply {
                this.visibility = View.VISIBLE
            }
            deviceInfo?.apply {
                if (this.isOnline) {
                    findView<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
                }
            }
            playerViewModel.getPlayerListener()?.onEvent(38, events)
        }
    }

    /**
     * HLS follows the player time unless a selection is active. In P2P mode, a time within 30 days
     * whose current camera day has events is debounced: three changes within a second produce one
     * seek, 1 s after the last. Otherwise a missing or offline device disables the camera seek
     * bar.
     */
    override fun onPlayerTimeChanged(time: Long) {
        if (playerType == TYPE_HLS) {
            if (!dragSelectActive) {
                playerViewModel.seekTo(time)
            }
        } else {
            if ((Date().time - time <= SEEK_TIMEOUT) && playerViewModel.getCloudVideoDays()[sdcardDatePosition].seekBarEventList.isNotEmpty()) {
                pendingSeekTime = time
                handler.removeCallbacks(seekRunnable)
                handler.postDelayed(seekRunnable, 1000)
                playerViewModel.setSeekTime(-1)
            } else if (deviceInfo == null || !playerViewModel.isDeviceOnline(deviceInfo!!)) {
                findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).setEnabled(false)
            }
        }
    }

    /**
     * The edit controls are locked while the HLS player loads and unlocked when loading ends.
     */
    override fun onHlsLoadingChanged(isLoading: Boolean) {
        AppLogger.debugTagged(TAG, "hls player is loading $isLoading")
        setEditControlsEnabled(isLoading.not())
    }

    // 选择时间
    override fun onDragSelect(isLeft: Boolean, posX: Float) {
        // Converts the handle's pixel to a time; the left handle sets the start and the right
        // handle the end. The pixel is stored so updateDragSelectionTime can map it again after a
        // zoom.
        val selectedTime = findView<CameraHistorySeekBar>(R.id.videoSeekBar).pixelToTime(posX)
        if (isLeft) {
            leftSelectPosX = posX
            selectionStartTime = selectedTime
            findView<DragSelectionAreaView>(R.id.dragSelectAreaView).setLeftSelectTime(selectionStartTime)
            findView<TextView>(R.id.tvStartTime).setText(TimeUtils.formatTime(selectionStartTime))
        } else {
            rightSelectPosX = posX
            selectionEndTime = selectedTime
            findView<DragSelectionAreaView>(R.id.dragSelectAreaView).setRightSelectTime(selectionEndTime)
            findView<TextView>(R.id.tvFinishTime).setText(TimeUtils.formatTime(selectionEndTime))
        }
    }

    /**
     * Loads the days, keeps the timestamp for the image index page, unlocks the cloud controls and
     * moves the strip to the given day.
     */
    override fun setQuickViewData(list: ArrayList<CloudVideoDay>, timeStamp: String?, position: Int) {
        AppLogger.debugTagged(TAG, "set quick view")
        onCloudVideoDaysLoaded(list)
        imageIndexVideoTimeStamp = timeStamp
        findView<ScrollDateView>(R.id.recDateView).isEnabled = true
        findView<CameraHistorySeekBar>(R.id.videoSeekBar).isEnabled = true
        findView<ScrollDateView>(R.id.recDateView).setPosition(position)
    }

    /**
     * Clears the images. Each day is kept in the list but marked as having no video, with its
     * events cleared in place, so the strip and seek bar redraw empty.
     */
    override fun clearCloudData() {
        cloudImageInfoList.clear()
        imageAdapter.notifyDataSetChanged()
        for (day in videoDays) {
            day?.isHasVideo = false
            day?.seekBarEventList?.clear()
        }
        findView<ScrollDateView>(R.id.recDateView)?.refresh()
        findView<CameraHistorySeekBar>(R.id.videoSeekBar)?.clearEvents()
    }

    /**
     * Replaces the images and recomputes the prompts, since HLS mode hides them whenever images
     * exist.
     */
    override fun onCloudImagesLoaded(list: MutableList<CloudImageInfo>) {
        cloudImageInfoList.clear()
        cloudImageInfoList.addAll(list)
        imageAdapter.notifyDataSetChanged()
        findView<TextView>(R.id.tvStatus).visibility = View.GONE
        updateEmptyPrompt()
    }

    /**
     * Only taps on the cloud image list count; playback seeks to the tapped image's creation time.
     */
    override fun onItemClick(p0: AdapterView<*>?, v: View?, position: Int, id: Long) {
        if (p0 == findView<ListView>(R.id.cloudImageListView)) {
            var item: CloudImageInfo = cloudImageInfoList[position]
            playerViewModel.seekTo(item.createTime)
        }
    }

    /**
     * P2P hides the cloud timeline and edit button and shows the camera timeline only for an open
     * device. HLS shows the edit button only for an online device and the cloud timeline only when
     * devices exist. Both paths end by recomputing the prompts.
     */
    private fun updateSourceView() {
        if (playerType == TYPE_P2P) {
            findView<ImageView>(R.id.ivEdit).visibility = View.GONE
            findView<TextView>(R.id.tvSource).setText(R.string.camera_playback_SD)
            findView<ScrollDateView>(R.id.sdcardDateView).visibility = if (deviceInfo != null && deviceInfo!!.isOpen) View.VISIBLE else View.GONE
            findView<ScrollDateView>(R.id.recDateView).visibility = View.GONE
            findView<CameraHistorySeekBar>(R.id.videoSeekBar).visibility = View.GONE
            findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).visibility =
                    if (deviceInfo != null && deviceInfo!!.isOpen) View.VISIBLE else View.GONE
        } else {
            deviceInfo?.apply {
                if (this.isOnline) {
                    findView<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
                }
            }
            findView<ScrollDateView>(R.id.sdcardDateView).visibility = View.GONE
            findView<TextView>(R.id.tvSource).setText(R.string.camera_playback_cloud)
            if (!deviceDataSource.getDevices().isEmpty()) {
                findView<ScrollDateView>(R.id.recDateView).visibility = View.VISIBLE
                findView<CameraHistorySeekBar>(R.id.videoSeekBar).visibility = View.VISIBLE
            }
            findView<CameraHistorySeekBar>(R.id.cameraVideoSeekBar).visibility = View.GONE
        }
        updateEmptyPrompt()
    }

    override fun onClick(v: View) {
            when (v.id) {
                // Toggles edit mode. Leaving restores the source switcher unless opened from
                // cloud, hides the edit UI and selection overlay, ends selection and resumes
                // playback. Entering resets the time labels, shows the download and delete icons,
                // and shows a running animation while a recording job is active. Other methods
                // call this click to leave edit mode.
                R.id.ivEdit -> {
                    if (findView<ImageView>(R.id.ivEdit).isSelected) {
                        findView<ImageView>(R.id.ivEdit).isSelected = false
                        if (!fromCloud) {
                            findView<LinearLayout>(R.id.llRadio).visibility = View.VISIBLE
                        }
                        findView<LinearLayout>(R.id.rlTime).visibility = View.GONE
                        findView<RelativeLayout>(R.id.rlEdit).visibility = View.GONE
                        findView<LinearLayout>(R.id.llTip).visibility = View.GONE
                        findView<DragSelectionAreaView>(R.id.dragSelectAreaView).visibility = View.GONE
                        dragSelectActive = false
                        playerViewModel.resume()
                    } else {
                        findView<ImageView>(R.id.ivEdit).isSelected = true
                        findView<LinearLayout>(R.id.llRadio).visibility = View.GONE
                        findView<TextView>(R.id.tvStartTime).setText("--:--:--")
                        findView<TextView>(R.id.tvFinishTime).setText("--:--:--")
                        findView<LinearLayout>(R.id.rlTime).visibility = View.VISIBLE
                        findView<RelativeLayout>(R.id.rlEdit).visibility = View.VISIBLE
                        findView<LinearLayout>(R.id.llTip).visibility = View.VISIBLE
                        findView<TextView>(R.id.tvTip).setText(Html.fromHtml(getString(R.string.camera_playback_edit_tips)))
                        findView<FrameLayout>(R.id.flEmpty).visibility = View.GONE
                        findView<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
                        findView<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
                        findView<TextView>(R.id.tvConfirm).visibility = View.GONE
                        if (CloudRecordManager.getInstance().isRecording) {
                            findView<ImageView>(R.id.ivDownloadAnim).visibility = View.VISIBLE
                            (findView<ImageView>(R.id.ivDownloadAnim).drawable as AnimationDrawable).start()
                        }
                    }
                }
                R.id.ivDownloadAnim -> {
                    ARouter.getInstance().build("/cloud/videodownload").navigation()
                }
                R.id.tvCancel -> {
                    findView<ImageView>(R.id.ivEdit).callOnClick()
                }
                R.id.tvBind -> {
                    ARouter.getInstance().build("/camera/type_select").navigation()
                }
                R.id.tvToBind -> {
                    startActivity(Intent(context, CloudManagementActivity::class.java))
                }
                R.id.tvToSubscribe -> {
                    CloudRepository.getInstance().openPurchasePage()
                }
                R.id.rlIotBuy -> {
                    if (CloudRepository.getInstance().shouldShowNewCloud()) {
                        yiStatistic.newBuilder(context!!)
                                .setEventName("cloudChannel_watching")
                                .addParam("new", "success")
                                .report()
                    } else {
                        yiStatistic.newBuilder(context!!)
                                .setEventName("cloudChannel_watching")
                                .addParam("regular", "success")
                                .report()
                    }
                    CloudRepository.getInstance().openPurchasePage()
                }
                R.id.cloudTempArrow -> {
                }

                // Opens the image index page with the current days and timestamp; the result
                // returns to the host activity under request code 4011.
                R.id.tvAll -> {
                    if (pinCodeRequired) {
                        AppLogger.debugTagged(TAG, "need pincode to proceed")
                        return
                    }
                    ARouter.getInstance().build("/cloud/imageindex")
                            .withString("uid", uid)
                            .withParcelableArrayList("CURRENT_DATE", videoDays)
                            .withString("cloudImageIndexVideoTimeStamp", imageIndexVideoTimeStamp)
                            .navigation(activity, 4011)
                }
                // Acts only when the tab is not already selected, so calling it on the active
                // source changes nothing.
                R.id.tvCloud -> {
                    if (!findView<TextView>(R.id.tvCloud).isSelected) {
                        findView<TextView>(R.id.tvCloud).isSelected = true
                        findView<TextView>(R.id.tvSdcard).isSelected = false
                        playerType = TYPE_HLS
                        AppLogger.debugTagged(TAG, "change current player to hls")
                        playerViewModel.setMode(playerType)
                        updateSourceView()
                    }
                }
                R.id.tvSdcard -> {
                    if (!findView<TextView>(R.id.tvSdcard).isSelected) {
                        findView<TextView>(R.id.tvCloud).isSelected = false
                        findView<TextView>(R.id.tvSdcard).isSelected = true
                        playerType = TYPE_P2P
                        AppLogger.debugTagged(TAG, "change current player to p2p")
                        playerViewModel.setMode(playerType)
                        updateSourceView()
                    }
                }
                // Swaps the icons for a download confirm label, and downloadMode true routes the
                // confirm tap to requestDownloadVideos.
                R.id.ivDownload -> {
                    findView<ImageView>(R.id.ivDownload).visibility = View.GONE
                    findView<ImageView>(R.id.ivDelete).visibility = View.GONE
                    findView<TextView>(R.id.tvConfirm).setText(getString(R.string.system_appDownload))
                    findView<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                    downloadMode = true
                    startDragSelection(true)
                }
                R.id.ivDelete -> {
                    showDeleteDayDialog()
                }
                R.id.tvConfirm -> {
                    if (downloadMode) {
                        requestDownloadVideos()
                    } else {
                        requestDeleteVideos()
                    }
                }
            }
    }

    /**
     * Starts selection and the same prepare call used elsewhere, then places the handles
     * symmetrically around half the screen's shorter side, 300 seconds of bar width each way.
     * Progress 600,000 gives start 301,000 and end 900,000. Because the overlay is already
     * visible, updateDragSelectionTime then replaces these values with the times under the handle
     * pixels.
     */
    private fun startDragSelection(isDownload:Boolean) {
        dragSelectActive = true
        playerViewModel.prepare()
        val progress = findView<CameraHistorySeekBar>(R.id.videoSeekBar).getProgress()
        val shadeWidth = findView<CameraHistorySeekBar>(R.id.videoSeekBar).durationToPixels(SEEK_WINDOW / 1000)
        selectionStartTime = progress - SEEK_WINDOW + 1000
        selectionEndTime = progress + SEEK_WINDOW
        leftSelectPosX = DisplayUtils.getScreenMinSide(activity!!) / 2 - shadeWidth.toFloat()
        rightSelectPosX = DisplayUtils.getScreenMinSide(activity!!) / 2 + shadeWidth.toFloat()
        findView<DragSelectionAreaView>(R.id.dragSelectAreaView).visibility = View.VISIBLE
        updateDragSelectionTime()
        findView<DragSelectionAreaView>(R.id.dragSelectAreaView).setLineColor(false)
        findView<DragSelectionAreaView>(R.id.dragSelectAreaView).initSelection(shadeWidth, selectionStartTime, selectionEndTime)
    }

    /**
     * Only the terminal events (error, cancel and complete) hide the download animation; the rest
     * are ignored.
     */
    private val cloudRecordListener = object : CloudRecordManager.RecordListener {
        override fun onStart(url: String, filePath: String) {

        }

        override fun onInfo(time: Int) {
        }

        override fun onProgress(size: Int) {
        }

        override fun onSize(size: Int) {
        }

        override fun onError(statusCode: Int) {
            hideDownloadAnimation()
        }

        override fun onCancelled() {
            hideDownloadAnimation()
        }

        override fun onComplete() {
            hideDownloadAnimation()
        }
    }

    /**
     * runOnUiThread keeps the view change on the main thread whatever thread calls the record
     * listener.
     */
    private fun hideDownloadAnimation() {
        runOnUiThread {
            findView<ImageView>(R.id.ivDownloadAnim).visibility = View.GONE
        }
    }

    /**
     * Binary search over images ordered by createTime descending, newest first, for an index i
     * with time[i] ≥ progress ≥ time[i+1]. For times [500, 400, 300, 200] and progress 350, the
     * middle index 1 matches and is selected. Progress 600 narrows to index 0, and 100 ends at the
     * last index. Reaching currentEnd is checked first, which keeps current + 1 in range. Progress
     * at or below 0, or an empty list, does nothing.
     */
    override fun updateImagePosition() {
        val currentTime = findView<CameraHistorySeekBar>(R.id.videoSeekBar).getProgress()
        AppLogger.debugTagged(TAG, "updateImagePosition time:" + currentTime)
        if (currentTime <= 0 || cloudImageInfoList.isEmpty()) {
            return
        }
        // binary search for the image matching the current progress
        var currentBegin = 0
        var currentEnd = cloudImageInfoList.size - 1
        while (currentBegin <= currentEnd) {
            val current = (currentBegin + currentEnd) / 2
            val time = cloudImageInfoList[current].createTime
            if (current == currentEnd) {
                findView<ListView>(R.id.cloudImageListView)?.apply {
                    setSelection(currentEnd)
                }
                return
            } else if (time < currentTime) {
                currentEnd = current
            } else if (time >= currentTime && cloudImageInfoList[current + 1].createTime <= currentTime) {
                findView<ListView>(R.id.cloudImageListView)?.apply {
                    setSelection(current)
                }
                return
            } else {
                currentBegin = current + 1
            }
        }
    }

    override fun onDragEnd() {
    }
}
