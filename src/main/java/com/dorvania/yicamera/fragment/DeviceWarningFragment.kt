/*
 * Shows one warn mode as a dialog: a detail line, action buttons and, when the device's alert mode
 * is 1 or 3, a clip of the matching alert that can be played. Each onResume calls updateViewState.
 * It takes the WarnMode from the arguments or loads it through AlertWarnModeSource, then
 * bindWarnModeDetail fills the text and picks the video area or a GIF. When no clip is known yet,
 * queryAlertInfo looks up the alert and the retryRunnable chain downloads the file before
 * startPlayback runs. The shared state is alertInfo, warnMode, tryCount and the two positions,
 * plus the inherited handler, which carries both the progress loop and the download retries.
 */
package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.PlayerActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.db.AlertDao
import com.dorvania.yicamera.db.AlertDatabase
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.download.AlertVideoDownloader
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.network.WarnModeRequester
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.DoCloseAlertUtil
import com.dorvania.yicamera.util.ImageLoader
import com.dorvania.yicamera.util.TimeUtil
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.DialogHelper
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.log.AntsLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_dialog_device_warning.*

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Dialog fragment that is its own click listener for the header buttons it wires in onViewCreated
 * and for the play controls it wires in bindWarnModeDetail.
 */
class DeviceWarningFragment : BaseDialogFragment(), View.OnClickListener {
    /**
     * Playback position in milliseconds. It is saved on pause only when it does not fall behind
     * the stored value, set from the seek bar (seconds times 1000) and set to videoTotalLength on
     * completion.
     */
    private var videoPosition = 0L
    /**
     * Clip duration in milliseconds as reported by onPrepared. It stays 0 before preparation, or
     * when the player is null.
     */
    private var videoTotalLength = 0L
    /**
     * Alert whose clip is shown. It is filled by queryAlertInfo and reset to null by
     * updateViewState when the argument warn mode changes. Null means no clip is known, so play
     * taps start a lookup instead.
     */
    private var alertInfo: AlertInfo? = null
    private var dialogHelper: DialogHelper? = null
    private var warnMode: WarnMode? = null
    /**
     * Warn mode from the previous updateViewState. It is compared with the new one to decide
     * whether alertInfo belongs to a different warn mode.
     */
    private var lastWarnMode: WarnMode? = null
    /**
     * Number of download attempts in the current round. A value of 0 means no round is running. It
     * goes back to 0 after a successful download or after the fifth failure.
     */
    private var tryCount = 0
    /**
     * True while the full-screen button has requested landscape. It is cleared by the button, the
     * back key or onDismiss, and each of these also requests portrait again.
     */
    private var fullScreen = false
    private var listener: DeviceWarningListener? = null
    /**
     * videoWidth and videoHeight are the clip's pixel size, taken only in the first onPrepared.
     * Both layout methods scale the video view from them when they are positive.
     */
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    /**
     * Cached portrait height of the video view. onPrepared sets it, and setPortraitLayout computes
     * it only while it is still 0.
     */
    var scaledHeight: Int = 0
    /**
     * One-shot flag, so only the first onPrepared sizes the view and calls start.
     */
    private var autoPlay = true

    /**
     * Each run of updateProgress reposts this runnable after 100 ms, so the loop runs until
     * something removes it from the handler.
     */
    private val progressRunnable = Runnable { updateProgress() }
    private val completionListener = PlaybackCompletionListener()
    private val errorListener = PlaybackErrorListener()
    private val preparedListener = PlaybackPreparedListener()
    private val seekBarListener = SeekBarListener()
    /**
     * Each run is one download attempt. On failure, downloadAlertVideo posts this same runnable
     * again.
     */
    private val retryRunnable = Runnable { downloadAlertVideo() }

    companion object {
        /**
         * Returns the string that is also the argument key for the warn mode.
         */
        fun getTag(): String = WARN_MODE_KEY

        private const val TAG = "DeviceWarningFragment"
        /**
         * Arguments key under which a Serializable WarnMode is read in updateViewState.
         */
        const val WARN_MODE_KEY = "WARNMODE_INFO"
    }

    /**
     * The listener is told onClose(true) after closeAlert finishes, onClose(false) from the close
     * icon, and onDisarm from the disarm button.
     */
    fun setDeviceWarningListener(deviceWarningListener: DeviceWarningListener) {
        listener = deviceWarningListener
    }

    /**
     * Shows loading and runs DoCloseAlertUtil, which is bound to this fragment's lifecycle. The
     * callback can report partial counts. Only when successes plus failures reach the total does
     * the dialog hide the loading, report onClose(true) and dismiss, whether or not any request
     * failed.
     */
    private fun closeAlert() {
        showLoading()
        val closeAlertUtil =
            DoCloseAlertUtil(lifecycle, object : DoCloseAlertUtil.AlertCallback {
                override fun onResult(totalCount: Int, successCount: Int, failCount: Int) {
                    // Example: with a total of 3, a report of 1 success and 0 failures waits,
                    // while a report of 2 successes and 1 failure finishes.
                    if (totalCount == successCount + failCount) {
                        dismissLoading()
                        listener?.onClose(true)
                        dismissAllowingStateLoss()
                    }
                }
            })
        closeAlertUtil.start()
    }

    /**
     * 横竖屏的适配
     */
    private fun adjustForOrientation(newConfig: Configuration) {
        // Every orientation other than landscape, undefined included, gets the portrait layout.
        val orientation = newConfig.orientation
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
//            横屏
            setLandscapeLayout()
        } else {
            setPortraitLayout()
        }
    }

    /**
     * Starts one download attempt for alertInfo and counts it in tryCount. Failures reschedule
     * through retryRunnable.
     */
    private fun downloadAlertVideo() {
        // With no activity attached, the attempt is skipped entirely: tryCount is not incremented
        // and no retry is posted.
        activity?.let {
            tryCount++
            val alertDao = AlertDao.getInstance()
            // The host activity must be a BaseActivity, which onCreateView also assumes.
            alertDao.downloadAlertVideo(it as BaseActivity, alertInfo, object : AlertVideoDownloader.DownloadCallback {
                override fun onDownloadFail(alertInfo: AlertInfo?) {
                    AntsLog.d(
                        "AlertInfo",
                        "----DeviceWarningFragment---downloadAlertVideo ： downFail"
                    )
                    AntsLog.d(
                        "AlertInfo",
                        "----DeviceWarningFragment---downloadAlertVideo ： tryTime = $tryCount"
                    )

                    // Gives up after the fifth failed attempt: clears every pending handler
                    // callback (retries and progress updates), resets tryCount to 0 so a later tap
                    // can start a new round, and shows the play button again.
                    if (tryCount >= 5) {
                        handler?.removeCallbacksAndMessages(null)
                        tryCount = 0
                        albumPlay2?.visibility = View.VISIBLE
                        rlVideoLoading?.visibility = View.GONE

                        Toast.makeText(
                            activity,
                            R.string.cloud_videoDownloadFailed,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Posts the next attempt after 3000 ms. tryCount is incremented before
                        // each attempt, so five attempts run in all: the fifth failure sees a
                        // value of 5 and gives up.
                        handler?.postDelayed(retryRunnable, 1000 * 3)
                    }
                }

                override fun onDownloadSuccess(alertInfo: AlertInfo?, result: String?) {
                    // Sets downloadState to 3 and stores it through AlertDatabase before any UI
                    // work.
                    alertInfo?.downloadState = 3
                    AlertDatabase.getInstance().updateAlert(alertInfo)
                    AntsLog.d(
                        "AlertInfo",
                        "-------downloadAlertVideo ： downSucceed result = $result"
                    )
                    // Switches to the UI thread before touching views and the handler. It drops
                    // any queued retry or progress run, then starts playback, which posts the
                    // progress loop again.
                    activity?.runOnUiThread {
                        handler?.removeCallbacksAndMessages(null)
                        tryCount = 0
                        startPlayback()
                    }
                }
            })
        }
    }

    /**
     * 加载数据工作被 rx
     */
    @SuppressLint("AutoDispose")
    private fun loadWarnMode() {
        // Runs the shared AlertWarnModeSource on the IO scheduler and delivers results on the main
        // thread. An error goes to ResultObserver's own handling and leaves the GIF showing.
        Observable.create(AlertWarnModeSource.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResultObserver<WarnMode>() {
                override fun onNext(mode: WarnMode) {
                    warnMode = mode
                    // Binds only while the layout is still there, using ivAlertGif as the sign
                    // that the views exist.
                    if (warnMode != null && ivAlertGif != null) {
                        bindWarnModeDetail()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }


    /**
     * Requires alertInfo to be non-null, because it builds the path from it. togglePlayback starts
     * the freshly initialised player. While videoPosition and videoTotalLength are both 0, it
     * first seeks to 0.
     */
    private fun startPlayback() {
        albumPlay?.setImageResource(R.drawable.video_pause)
        albumPlay2?.visibility = View.GONE
        rlVideoLoading?.visibility = View.GONE
        ijkVideoView?.initPlayer(true)
        ijkVideoView?.setVideoPath(alertInfo!!.getVideoPath(activity))
        ijkVideoView?.requestFocus()
        togglePlayback()
        handler?.post(progressRunnable)
    }

    /**
     * Wires the header buttons, sets the Noonlight button's visibility and icon from E911Manager,
     * and installs the back-key handling on the dialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivClose?.setOnClickListener(this)
        tvAlertNoonlight?.setOnClickListener(this)
        tvAlertDisarm?.setOnClickListener(this)
        tvAlertClose?.setOnClickListener(this)
        tvWatchLive?.setOnClickListener(this)
        albumFullScreen?.setOnClickListener(this)
        val e911Manager = E911Manager.instance
        // The Noonlight button shows only when E911 is supported. Its top icon depends on
        // hasNoonlight.
        if (e911Manager.isSupported()) {
            tvAlertNoonlight?.visibility = View.VISIBLE
            if (e911Manager.hasNoonlight()) {
                tvAlertNoonlight?.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_alert_has_nooonlight, 0,
                    0
                )
            } else {
                tvAlertNoonlight?.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_alert_no_nooonlight, 0,
                    0
                )
            }
        } else {
            tvAlertNoonlight?.visibility = View.GONE
        }
        // Only the back key's ACTION_UP is consumed. In full screen it returns to portrait instead
        // of dismissing. Every other key event returns false and passes through.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (event != null && event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (fullScreen) {
                        albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen)
                        fullScreen = false
                        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        dismissAllowingStateLoss()
                    }
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    /**
     * Runs on every onResume. It refreshes warnMode from the arguments, clears alertInfo when they
     * now hold a different warn mode (by WarnMode equality), resets the detail text, and either
     * binds the detail or shows the GIF and loads the warn mode. Finally, if the clip of a known
     * alert is on disk, playback starts again.
     */
    private fun updateViewState() {
        arguments?.let {
            if (it.containsKey(WARN_MODE_KEY)) {
                warnMode = it.getSerializable(WARN_MODE_KEY) as WarnMode?

                if (lastWarnMode != null && lastWarnMode != warnMode) {
                    alertInfo = null
                }
                lastWarnMode = warnMode
            }
        }
        tvAlertDetail?.text = " "

        // Without a warn mode, the video area is hidden and the GIF shows until loadWarnMode
        // delivers one and binds it.
        if (warnMode != null) {
            bindWarnModeDetail()
        } else {

            ijkVideoView?.visibility = View.GONE
            videoProgressLayout?.visibility = View.GONE
            tvTip?.visibility = View.GONE
            ivAlertGif?.visibility = View.VISIBLE

            if (ivAlertGif != null) {
                ImageLoader.loadGif(
                    activity, R.drawable.git_alert_detail,
                    ivAlertGif
                )
            }
            loadWarnMode()
        }

        // This runs after binding, so the video views are already set up when a stored clip
        // restarts.
        alertInfo?.let {
            val videoPath = it.getVideoPath(activity)
            if (File(videoPath).exists()) {
                startPlayback()
            }
        }
    }

    /**
     * Splits a count of seconds into fields and adds hours only when there is at least one.
     * Example: 3725 gives 62 total minutes, hours 1, minutes 2, seconds 5, so "01:02:05", and 125
     * gives "02:05".
     */
    private fun formatTime(totalSeconds: Long): String {
        val totalMinutes = totalSeconds / 60
        val hours = totalMinutes / 60
        val seconds = totalSeconds % 60
        val minutes = totalMinutes % 60
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }


    /**
     * Acts only while playing. It stops the progress loop and saves the position but, unlike
     * togglePlayback, leaves the large play overlay hidden. It is used before dismissing and in
     * onPause.
     */
    private fun pausePlayback() {
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause()
            if (ijkVideoView.currentPosition >= videoPosition) {
                videoPosition = ijkVideoView.currentPosition.toLong()
            }
            handler?.removeCallbacks(progressRunnable)
            albumPlay.setImageResource(R.drawable.video_play)
        }
    }

    /**
     * When playing, it pauses like pausePlayback and also shows the large play overlay. Otherwise
     * it rewinds to 0 when the saved position equals the duration, then starts and resumes the
     * progress loop. Example: a 15000 ms clip completes, which sets videoPosition to 15000, so the
     * next tap seeks to 0.
     */
    private fun togglePlayback() {
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause()
            if (ijkVideoView.currentPosition >= videoPosition) {
                videoPosition = ijkVideoView.currentPosition.toLong()
            }
            handler?.removeCallbacks(progressRunnable)
            albumPlay?.setImageResource(R.drawable.video_play)
            albumPlay2?.visibility = View.VISIBLE
        } else {
            if (videoPosition == videoTotalLength) {
                videoPosition = 0L
                ijkVideoView?.seekTo(videoPosition.toInt())
            }

            ijkVideoView?.start()
            handler?.post(progressRunnable)
            albumPlay?.setImageResource(R.drawable.video_pause)
            albumPlay2.visibility = View.GONE
            rlVideoLoading?.visibility = View.GONE
        }
    }

    /**
     * Asks for up to 100 alerts of the current user within 10 seconds on each side of the warn
     * mode's time, which is in milliseconds and is converted to seconds. Example: a time of 50000
     * ms queries 40 to 60. It requires warnMode to be non-null.
     */
    private fun queryAlertInfo() {
        val startTime = warnMode!!.time / 1000 - 10
        val endTime = warnMode!!.time / 1000 + 10
        AntsLog.d("AlertInfo", "-------queryAlertInfo ：  warnMode?.time = ${warnMode?.time}")
        val loader = WarnModeRequester.create(false)
        val user = UserManager.getInstance().getUser()
        loader.getAlertList(
            user.getUserId(), startTime,
            endTime, 100,
            object : ResultCallback<List<AlertInfo>>() {
                // Failure shows the play overlay again and hides the spinner. It does not touch
                // tryCount.
                override fun onFailure(errorCode: Int, errMsg: Bundle?) {
                    AntsLog.d("AlertInfo", "-------getAlertList ：  errorCode = $errorCode")
                    albumPlay2?.visibility = View.VISIBLE
                    rlVideoLoading?.visibility = View.GONE
                }

                override fun onSuccess(successCode: Int, result: List<AlertInfo>?) {
                    AntsLog.d("AlertInfo", "-------getAlertList ：  successCode = $successCode")

                    result?.let {
                        AntsLog.d("AlertInfo", "-------getAlertList ：  result?.size = ${result.size}")
                        // The window only narrows the request. The match must equal the warn
                        // mode's millisecond time exactly, and the first such alert wins.
                        alertInfo = result.firstOrNull { alert ->
                            AntsLog.d("AlertInfo","-------getAlertList ：  warnMode?.time = ${warnMode?.time}")
                            AntsLog.d("AlertInfo","-------getAlertList ：        it.mTime = ${alert.mTime}")
                            warnMode != null && alert.mTime == warnMode!!.time
                        }

                        // With no known device for the uid, the callback stops here and leaves the
                        // views as they are.
                        val device = DeviceManager.getInstance().getDeviceByUid(
                            warnMode!!.uid
                        ) ?: return

                        // Only devices whose alert mode is 3 or 1 get the tip or the video. Any
                        // other mode changes no views.
                        if (device.getAlertMode() == 3 || device.getAlertMode() == 1) {
                            // No matching alert, or one without a video URL, replaces the media
                            // area with the tip text.
                            if (alertInfo == null || TextUtils.isEmpty(alertInfo!!.videoUrl)) {
                                ivAlertGif?.visibility = View.GONE
                                tvTip?.visibility = View.VISIBLE
                                ijkVideoView?.visibility = View.GONE
                                videoProgressLayout?.visibility = View.GONE
                            } else {
                                // Binding again now takes the video branch, because alertInfo has
                                // a URL. That branch does not call queryAlertInfo, so the lookup
                                // does not repeat.
                                bindWarnModeDetail()
                                val videoPath = alertInfo!!.getVideoPath(activity)
                                if (File(videoPath).exists()) {
                                    startPlayback()
                                } else {
                                    // Missing file: starts the download through retryRunnable,
                                    // which increments tryCount for each attempt.
                                    handler?.post(retryRunnable)
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * 填入要显示的文字以及状态
     */
    private fun bindWarnModeDetail() {
        // Requires warnMode. It looks up the device to get its nickname and alert mode, chooses
        // between the video area and the GIF, and sets the detail text from the warn mode's type.
        // Without a device, only the text is set, using the name "Device".
        val device =
            DeviceManager.getInstance().getDeviceByUid(warnMode!!.uid)
        var equipmentName = "Device"
        device?.let {
            equipmentName = device.nickName
            // The watch-live button follows the same alert-mode test (1 or 3) as the video area.
            if (device.getAlertMode() == 1 || device.getAlertMode() == 3) {
                tvWatchLive?.visibility = View.VISIBLE
            } else {
                tvWatchLive?.visibility = View.GONE
            }

            if ((device.getAlertMode() == 1 || device.getAlertMode() == 3)  &&
                alertInfo != null && !TextUtils.isEmpty(alertInfo!!.videoUrl)
            ) {
                ivAlertGif?.visibility = View.GONE
                tvTip?.visibility = View.GONE
                ijkVideoView?.visibility = View.VISIBLE
                videoProgressLayout?.visibility = View.VISIBLE

                // The player and seek-bar listeners are attached only on this branch, so onDestroy
                // detaches them only when alertInfo is set.
                albumPlay?.setOnClickListener(this)
                albumPlay2?.setOnClickListener(this)
                ijkVideoView?.setOnClickListener(this)
                ijkVideoView?.setOnCompletionListener(completionListener)
                ijkVideoView?.setOnErrorListener(errorListener)
                ijkVideoView?.setOnPreparedListener(preparedListener)
                videoSeekBar?.setOnSeekBarChangeListener(seekBarListener)

                albumPlay?.setImageResource(R.drawable.video_play)
                albumPlay2?.visibility = View.GONE
                // The spinner stays visible until startPlayback or a failed lookup or download
                // hides it.
                rlVideoLoading?.visibility = View.VISIBLE
            } else {
                ijkVideoView?.visibility = View.GONE
                videoProgressLayout?.visibility = View.GONE
                ivAlertGif?.visibility = View.VISIBLE

                if (ivAlertGif != null) {
                    ImageLoader.loadGif(
                        activity, R.drawable.git_alert_detail,
                        ivAlertGif
                    )
                }
                // For devices with these modes, this query is the only path that finds the clip
                // for this warn mode.
                if ((device.getAlertMode() == 1 || device.getAlertMode() == 3)) {
                    queryAlertInfo()
                }
            }
        }

        val alertType = warnMode!!.type
        // The five listed types each pick a string resource that is formatted with the device name
        // and the formatted warn time. Any other type shows its raw number.
        when (alertType) {
            769 -> {
                tvAlertDetail?.text = getString(
                    R.string.notification_sensor_moved,
                    equipmentName, TimeUtil.formatTimestamp(warnMode!!.time)
                )
            }
            1025 -> {
                tvAlertDetail?.text = getString(
                    R.string.notification_n30_motion,
                    equipmentName, TimeUtil.formatTimestamp(warnMode!!.time)
                )
            }

            1537 -> {
                tvAlertDetail?.text = getString(
                    R.string.notification_y32_motion,
                    equipmentName, TimeUtil.formatTimestamp(warnMode!!.time)
                )
            }
            513 -> {
                tvAlertDetail?.text = getString(
                    R.string.notification_n20_opened,
                    equipmentName, TimeUtil.formatTimestamp(warnMode!!.time)
                )
            }
            514 -> {
                tvAlertDetail?.text = getString(
                    R.string.notification_n20_closed,
                    equipmentName, TimeUtil.formatTimestamp(warnMode!!.time)
                )
            }
            else -> {
                tvAlertDetail?.text = warnMode!!.type.toString()
            }
        }
    }

    /**
     * Reads the position in milliseconds and shows whole seconds. Example: 12345 ms sets progress
     * 12. It schedules the next run before updating the bar.
     */
    private fun updateProgress() {
        ijkVideoView?.let {
            val currentProgress = it.currentPosition / 1000
            handler?.postDelayed(progressRunnable, 100)
            videoSeekBar.progress = currentProgress
        }
    }


    /**
     * 全屏状态下的 layout 信息
     */
    private fun setLandscapeLayout() {
        // Uses DisplayUtil.screenHeight as the video width and screenWidth as the dialog and
        // fallback height. It hides the header and stretches the containers. Example: a 1280x720
        // clip with screenHeight 2000 gives 720*2000/1280 = 1125. The height is not cached, unlike
        // scaledHeight.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtil.screenWidth)
        ivClose?.visibility = View.GONE
        tvTitle?.visibility = View.GONE
        cardView?.layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT

        var layoutParams = videoProgressLayout.layoutParams as RelativeLayout.LayoutParams
        // The BELOW rule is removed first, so the progress bar is no longer held under the video
        // and can sit at the bottom of the parent.
        layoutParams.removeRule(RelativeLayout.BELOW)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        layoutParams = llVideoView?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.topMargin = DisplayUtil.dip2px(0f)

        flVideoView.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

        if (videoWidth > 0 && videoHeight > 0) {
            val height = videoHeight * DisplayUtil.screenHeight / videoWidth
            AntsLog.d(TAG, "videoWidth = " + videoWidth)
            AntsLog.d(TAG, "videoHeight = " + height)
            ijkVideoView?.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtil.screenHeight,
                height
            )
        } else {
            ijkVideoView?.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtil.screenHeight,
                DisplayUtil.screenWidth
            )
        }
    }

    private fun setPortraitLayout() {
        // Restores the windowed dialog: it clears the full-screen flag, sets the width to the
        // screen minus 20 dp with wrap-content height, shows the header again and puts the
        // progress bar back below the video.
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(
            DisplayUtil.screenWidth - DisplayUtil.dip2px(20f),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        ivClose?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        cardView?.layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT

        var layoutParams = videoProgressLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.ijkVideoView)

        layoutParams = llVideoView?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.topMargin = DisplayUtil.dip2px(60f)

        flVideoView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        if (videoWidth > 0 && videoHeight > 0) {
            // Example: a 1280x720 clip with screenWidth 1080 gives 720*1080/1280 = 607, because
            // integer division drops the .5. Without a known clip size, the height falls back to
            // 188 dp.
            if (scaledHeight == 0) {
                scaledHeight = videoHeight * DisplayUtil.screenWidth / videoWidth
            }

            AntsLog.d(TAG, "videoWidth = " + videoWidth)
            AntsLog.d(TAG, "videoHeight = " + videoHeight)
            ijkVideoView?.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtil.screenWidth,
                scaledHeight
            )
        } else {
            ijkVideoView?.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtil.screenWidth,
                DisplayUtil.dip2px(188f)
            )
        }
    }

    /**
     * Dispatches by view id. Ids not listed here do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> {
                // Playback is paused before dismissing, and the listener is told false, unlike the
                // true sent after closeAlert.
                pausePlayback()
                dismissAllowingStateLoss()
                listener?.onClose(false)
            }

            R.id.tvAlertNoonlight -> {
                val statisticsMap = HashMap<String, String>()
                statisticsMap["action"] = "advanced_alarm_e911_click"
                StatisticHelper.trackEvent(
                    context, "home_advanced_alarm_details_click",
                    statisticsMap
                )
                E911Manager.instance.openNoonlight(
                    activity as BaseActivity,
                    warnMode?.uid, null, 2
                )
            }

            R.id.tvAlertDisarm -> {
                val statisticsMap = HashMap<String, String>()
                statisticsMap["action"] = "advanced_alarm_disarm_click"
                StatisticHelper.trackEvent(
                    context, "home_advanced_alarm_details_click",
                    statisticsMap
                )
                // Pauses and dismisses before calling onDisarm, so the listener runs with the
                // dialog already leaving.
                pausePlayback()
                dismissAllowingStateLoss()
                listener?.onDisarm()
            }

            R.id.tvAlertClose -> {
                val statisticsMap = HashMap<String, String>()
                statisticsMap["action"] = "advanced_alarm_play_stop_alarm_click"
                StatisticHelper.trackEvent(
                    context, "home_advanced_alarm_details_click",
                    statisticsMap
                )
                // Pauses before closeAlert, which dismisses only after every close request has
                // reported back.
                pausePlayback()
                closeAlert()
            }

            // With the clip on disk, the tap toggles playback. Otherwise it shows the spinner and
            // starts a lookup.
            R.id.albumPlay, R.id.albumPlay2, R.id.ijkVideoView -> {
                val info = alertInfo
                if (info != null && File(info.getVideoPath(activity)).exists()) {
                    val statisticsMap = HashMap<String, String>()
                    statisticsMap["action"] = "advanced_alarm_play_click"
                    StatisticHelper.trackEvent(
                        context,
                        "home_advanced_alarm_details_click",
                        statisticsMap
                    )

                    togglePlayback()
                } else {
                    albumPlay2.visibility = View.GONE
                    rlVideoLoading?.visibility = View.VISIBLE
                    // tryCount 0 means no download round is in progress. This stops repeated taps
                    // from starting parallel queries and downloads.
                    if (tryCount == 0) {
                        queryAlertInfo()
                    }
                }
            }

            R.id.tvWatchLive -> {
                val statisticsMap = HashMap<String, String>()
                statisticsMap["action"] = "advanced_alarm_play_watch_live_click"
                StatisticHelper.trackEvent(
                    context, "home_advanced_alarm_details_click",
                    statisticsMap
                )
                // Opens PlayerActivity for the warn mode's device uid with is_need_pin_code set to
                // false. The dialog stays open.
                val i = Intent(activity, PlayerActivity::class.java)
                i.putExtra("is_need_pin_code", false)
                i.putExtra("uid", warnMode!!.uid)
                startActivity(i)
            }

            // Only flips the icon and the requested orientation. The layout switches when the new
            // configuration reaches onConfigurationChanged or onResume.
            R.id.albumFullScreen -> {
                if (fullScreen) {
                    albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen)
                    fullScreen = false
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen2)
                    fullScreen = true
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The host must be a BaseActivity. Its helper is used later for the playback error dialog.
        dialogHelper = (activity as BaseActivity).helper

        dialog?.apply {
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
        return inflater.inflate(R.layout.fragment_dialog_device_warning, container)
    }


    /**
     * Shows the dialog under TAG as its fragment tag.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        show(ft, tag)
    }

    /**
     * After the commit in super.show, runs pending transactions so the add is not left queued. The
     * call is skipped when fragmentManager is null.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val id = super.show(transaction, tag)
        fragmentManager?.executePendingTransactions()
        return id
    }

    override fun onStart() {
        super.onStart()
        // Applies the windowed size on every start. onResume follows and switches to landscape if
        // the device is already in landscape.
        dialog?.window?.setLayout(
            DisplayUtil.screenWidth - DisplayUtil.dip2px(20f),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onResume() {
        super.onResume()
        // The state is refreshed before the landscape check, so any restarted playback gets the
        // landscape sizing.
        updateViewState()

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing here keeps videoPosition, so a later toggle can continue from it.
        pausePlayback()
    }

    override fun onStop() {
        super.onStop()
        // The progress loop is removed first, so it stops reading a player that is being stopped.
        handler?.removeCallbacks(progressRunnable)
        ijkVideoView?.stopPlayback()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustForOrientation(newConfig)
    }

    /**
     * Clearing every handler message ends both pending download retries and progress updates after
     * destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        alertInfo?.let {
            ijkVideoView?.setOnCompletionListener(null)
            ijkVideoView?.setOnErrorListener(null)
            ijkVideoView?.setOnPreparedListener(null)
            videoSeekBar?.setOnSeekBarChangeListener(null)
        }
    }

    /**
     * Each subscription issues a new getWarnMode request. Success emits one onNext without
     * onComplete. Failure emits a RuntimeException without a message, and the error code is
     * dropped.
     */
    internal class AlertWarnModeSource : ObservableOnSubscribe<WarnMode> {
        override fun subscribe(it: ObservableEmitter<WarnMode>) {
            val requester = WarnModeRequester.create(false)
            requester.getWarnMode(WarnModeSubscriber(it))
        }

        private class WarnModeSubscriber(private val emitter: ObservableEmitter<WarnMode>) :
            ResultCallback<WarnMode>() {

            override fun onFailure(errorCode: Int, errMsg: Bundle?) {
                emitter.onError(RuntimeException())

            }

            override fun onSuccess(successCode: Int, result: WarnMode) {

                emitter.onNext(result)
            }
        }

        companion object {
            /**
             * One stateless instance, shared by every loadWarnMode call.
             */
            val instance = AlertWarnModeSource()
        }
    }


    /**
     * Dismissing while in full screen requests portrait again and clears the window's full-screen
     * flag, so the host activity is not left in landscape.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (fullScreen) {
            albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen)
            fullScreen = false
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private inner class PlaybackErrorListener : IMediaPlayer.OnErrorListener {
        /**
         * Shows a message dialog and returns true, telling the player this listener has handled
         * the error.
         */
        override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
            dialogHelper?.showMessageDialog(
                R.string.timelapse_hint_cannotPlay,
                PlaybackErrorDialogListener()
            )
            return true
        }

        /**
         * Both button callbacks are empty, so only the dialog's own button handling runs.
         */
        inner class PlaybackErrorDialogListener : DialogButtonListener {
            override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {

            }

            override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {

            }
        }
    }

    private inner class PlaybackCompletionListener : IMediaPlayer.OnCompletionListener {

        /**
         * Stops the progress loop and, when the duration is known, pins the position and the bar
         * to the end. That makes the next togglePlayback rewind to 0.
         */
        override fun onCompletion(mp: IMediaPlayer?) {
            albumPlay?.setImageResource(R.drawable.video_play)
            handler?.removeCallbacks(progressRunnable)
            if (videoTotalLength > 0) {
                videoPosition = videoTotalLength
                videoSeekBar?.progress = (videoTotalLength / 1000).toInt()
            }
            AntsLog.d(
                    TAG,
                    "video play completion mVideoTotalLength : $videoTotalLength"
            )
        }
    }

    private inner class PlaybackPreparedListener : IMediaPlayer.OnPreparedListener {

        /**
         * Every preparation sets the duration, the seek-bar maximum in seconds and the total-time
         * text. Example: 65400 ms gives a maximum of 65 and the text "01:05". Sizing and start
         * happen only on the first preparation.
         */
        override fun onPrepared(mp: IMediaPlayer?) {
            AntsLog.d(TAG, "videoWidth = " + mp?.videoWidth)
            AntsLog.d(TAG, "videoHeight = " + mp?.videoHeight)
            videoTotalLength = mp?.duration ?: 0L
            videoSeekBar?.max = (videoTotalLength / 1000).toInt()
            videoTotalTime?.text = formatTime(videoTotalLength / 1000)
            if (autoPlay) {
                autoPlay = false
                albumPlay?.setImageResource(R.drawable.video_pause)
                videoWidth = mp?.videoWidth ?: 0
                videoHeight = mp?.videoHeight ?: 0
                if (videoWidth > 0 && videoHeight > 0) {
                    if (fullScreen) {
                        val height = videoHeight * DisplayUtil.screenHeight / videoWidth
                        AntsLog.d(TAG, "videoWidth = " + videoWidth)
                        AntsLog.d(TAG, "videoHeight = " + height)
                        ijkVideoView?.layoutParams = RelativeLayout.LayoutParams(
                                DisplayUtil.screenHeight,
                                height
                        )
                    } else {
                        // Recomputed on every first preparation, unlike setPortraitLayout, which
                        // reuses a non-zero value.
                        scaledHeight = videoHeight * DisplayUtil.screenWidth / videoWidth
                        AntsLog.d(TAG, "videoWidth = " + videoWidth)
                        AntsLog.d(TAG, "videoHeight = " + videoHeight)
                        ijkVideoView?.layoutParams = RelativeLayout.LayoutParams(
                                DisplayUtil.screenWidth,
                                scaledHeight
                        )
                    }
                }
                ijkVideoView?.start()
            }
        }
    }

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // The label tracks the bar in seconds for user drags and for updates from
            // updateProgress alike.
            videoPlayTime?.text = formatTime(progress.toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // Pauses the progress loop during a drag, so the bar does not jump back under the
            // finger.
            handler?.removeCallbacks(progressRunnable)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Converts bar seconds to milliseconds (42 becomes 42000) and seeks. The progress loop
            // resumes only if the player is still playing, so a paused clip stays paused at the
            // new position.
            videoPosition = (seekBar?.progress?.times(1000L)) ?: 0
            ijkVideoView?.seekTo(videoPosition.toInt())
            if (ijkVideoView?.isPlaying!!) {
                ijkVideoView?.start()
                handler?.post(progressRunnable)
            }
        }
    }

    /**
     * onClose carries true after closeAlert has finished and false from the close icon. onDisarm
     * follows the disarm button. A back-key dismissal calls neither.
     */
    interface DeviceWarningListener {
        fun onClose(alertClose: Boolean)
        fun onDisarm()
    }
}
