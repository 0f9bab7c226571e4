/*
 * Plays a bundled intro video for the Cove monitoring service, with portrait and landscape
 * layouts, and offers Skip and Settings actions. The player view, seek bar and play buttons come
 * from the layout. Control goes: onResume wires the listeners and starts playback; the prepared
 * listener sets duration and video size; a Runnable polls the position every 100 ms into the seek
 * bar. videoPosition, videoTotalLength and the video size fields are shared by the play, pause,
 * completion and layout code. onStop releases the player, so every resume builds and starts it
 * again from scratch.
 */
package com.dorvania.yicamera.activity.cove

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.dorvania.yicamera.R
import com.dorvania.yicamera.constants.PathConst
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.DisplayUtil
import com.uber.autodispose.autoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.SkipCoveEvent
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_cove_video_instruction.*

import org.json.JSONObject

import tv.danmaku.ijk.media.player.IMediaPlayer

class CoveVideoInstructionActivity : SimpleBarRootActivity(), View.OnClickListener {

    /**
     * Set by the full-screen button and back press; the prepared listener reads it to size the
     * view for landscape.
     */
    private var fullScreen = false//是否是全屏播放
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var scaledVideoHeight: Int = 0 //竖屏时按屏幕宽度缩放后的视频高度
    /**
     * Milliseconds. Saved on pause only if it did not move backwards, set to the total on
     * completion, and set from the seek bar when the user drags.
     */
    private var videoPosition: Long = 0//视频的位置
    private var videoTotalLength: Long = 0//视频的总时长
    private val logTag = "CoveVideoInstructionActivity"

    private var videoPath: String = PathConst.getCoveIntroVideo()

    /**
     * Only the first prepared callback reads the video size, lays out the view and starts
     * playback; later prepares keep their current state.
     */
    private var autoPlay: Boolean = true

    /**
     * In full screen, back only switches to portrait; onConfigurationChanged then restores the
     * normal layout.
     */
    override fun onBackPressed() {
        if (fullScreen) {
            albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen)
            fullScreen = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.albumFullScreen -> {
                if (fullScreen) {
                    albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen)
                    fullScreen = false
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    albumFullScreen?.setImageResource(R.drawable.album_video_fullscreen2)
                    fullScreen = true
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
            // The video, the small play button and the centre overlay all toggle playback the same
            // way.
            R.id.ijkVideoView, R.id.albumPlay, R.id.albumPlay2 -> {
                if (videoPath!=null) {
                    playOrPause()
                } else {
                    albumPlay2.setVisibility(View.GONE)
                    rlVideoLoading?.setVisibility(View.VISIBLE)
                }
            }
            R.id.tvAlarmSkip->{
                EventBus.getInstance().post(SkipCoveEvent())
                finish()
            }
            // The Cove info fetch must finish before the settings screen opens; the loading dialog
            // is dismissed on both outcomes.
            R.id.tvAlarmSettings-> {
                showLoading()
                DeviceManager.getInstance().fetchCoveInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .autoDispose(scopeProvider)
                        .subscribe(object : ResultObserver<JSONObject>() {
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                // Error code 20200 still opens settings, with the first-login flag
                                // true; any other failure only shows a toast.
                                if (e is OkHttpException && e.errorCode == 20200) {
                                    launchSettings(true)
                                } else {
                                    helper.showShortToastRes(R.string.network_failed_request)
                                }
                            }

                            override fun onNext(json: JSONObject) {
                                dismissLoading()
                                launchSettings(false)
                            }
                        })
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleOrientation(newConfig)
    }

    /**
     * Views and listeners are wired in onResume rather than here, because onStop releases the
     * player.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cove_video_instruction)
        title= "24/7 Pro Monitoring"
    }

    /**
     * Detaches the player and seek bar callbacks so they no longer reach this activity's fields
     * after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        ijkVideoView?.setOnCompletionListener(null)
        ijkVideoView?.setOnErrorListener(null)
        ijkVideoView?.setOnPreparedListener(null)
        videoSeekBar?.setOnSeekBarChangeListener(null)
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    /**
     * If the activity resumes while already in landscape, no configuration change arrives, so the
     * full-screen layout is applied here.
     */
    override fun onResume() {
        super.onResume()
        setupViews()
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen()
        }
    }

    /**
     * Stops polling before releasing the player, so updateProgress does not keep rescheduling
     * against a released player.
     */
    override fun onStop() {
        super.onStop()
        handler?.removeCallbacks(progressUpdater)

        ijkVideoView?.releasePlayer()
    }

    private fun setupViews() {
        albumFullScreen?.setOnClickListener(this)
        this.tvAlarmSkip?.setOnClickListener(this)
        this.tvAlarmSettings?.setOnClickListener(this)
        ijkVideoView?.setVisibility(View.VISIBLE)
        videoProgressLayout?.setVisibility(View.VISIBLE)
        albumPlay?.setOnClickListener(this)
        albumPlay2?.setOnClickListener(this)
        ijkVideoView?.setOnClickListener(this)
        ijkVideoView?.setOnCompletionListener(completionListener)
        ijkVideoView?.setOnErrorListener(errorListener)
        ijkVideoView?.setOnPreparedListener(preparedListener)
        videoSeekBar?.setOnSeekBarChangeListener(seekBarListener)
        albumPlay?.setImageResource(R.drawable.video_play)
        albumPlay2?.setVisibility(View.GONE)
        rlVideoLoading?.setVisibility(View.VISIBLE)


        initAndStart()
    }

    /**
     * Shows the pause icon and hides the overlays before starting, because the prepared callback
     * comes later and the UI should already read as playing.
     */
    private fun initAndStart() {
        albumPlay?.setImageResource(R.drawable.video_pause)
        albumPlay2?.setVisibility(View.GONE)
        rlVideoLoading?.setVisibility(View.GONE)
        ijkVideoView?.initPlayer(true)
        ijkVideoView?.setVideoPath(videoPath)
        ijkVideoView?.requestFocus()
        playOrPause()

        handler?.post(progressUpdater)
    }

    private fun playOrPause() {
        // When pausing, videoPosition never moves backwards. It is updated only if the current
        // position is at or past the saved one.
        if (ijkVideoView.isPlaying) {
            ijkVideoView.pause()
            if (ijkVideoView.getCurrentPosition() >= videoPosition) {
                videoPosition = ijkVideoView.getCurrentPosition().toLong()
            }
            handler?.removeCallbacks(progressUpdater)
            albumPlay?.setImageResource(R.drawable.video_play)
            albumPlay2?.setVisibility(View.VISIBLE)
        } else {
            // After completion videoPosition equals the total length, so pressing play seeks to 0
            // and restarts. Otherwise playback resumes where it stopped.
            if (videoPosition == videoTotalLength) {
                videoPosition = 0L
                ijkVideoView?.seekTo(videoPosition.toInt())
            }
            ijkVideoView?.start()
            handler?.post(progressUpdater)
            albumPlay?.setImageResource(R.drawable.video_pause)
            albumPlay2.setVisibility(View.GONE)
            rlVideoLoading?.setVisibility(View.GONE)
        }

    }

    private fun pauseVideo() {
        if (ijkVideoView.isPlaying) {
            ijkVideoView.pause()
            if (ijkVideoView.getCurrentPosition() >= videoPosition) {
                videoPosition = ijkVideoView.getCurrentPosition().toLong()
            }
            handler?.removeCallbacks(progressUpdater)
            albumPlay.setImageResource(R.drawable.video_play)
        }

    }

    /**
     * Reschedules itself every 100 ms until some path removes the callback. The seek bar counts
     * whole seconds, so 12345 ms shows as 12.
     */
    private fun updateProgress() {
        if (ijkVideoView != null) {
            val currentPosition: Int = ijkVideoView.getCurrentPosition()
            handler?.postDelayed(progressUpdater, 100)
            videoSeekBar.progress = currentPosition / 1000


        }
    }

    private val progressUpdater = Runnable { updateProgress() }

    /**
     * Takes seconds. Example: 3725 gives hour 1 and minute 62 % 60 = 2, so "01:02:05". With 125
     * the hour is 0, so "02:05".
     */
    private fun length2time(seconds: Long): String {
        var minute: Long = seconds / 60
        var hour: Long = minute / 60
        minute %= 60
        return if (hour > 0) {
            String.format("%02d:%02d:%02d", hour, minute, seconds % 60)
        } else {
            String.format("%02d:%02d", minute, seconds % 60)
        }
    }

    private fun handleOrientation(newConfig: Configuration) {
        //判断横竖屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen()
        } else {
            exitFullScreen()
        }
    }

    /**
     * Hides the alarm button, tip and title bar. The view width is screenHeight and the height
     * keeps the aspect ratio. Example: screenHeight 1920 with a 1280x720 video gives 1920*720/1280
     * = 1080.
     */
    private fun enterFullScreen() {
        tvAlarmBtn?.setVisibility(View.GONE)
        tvAlarmTip?.setVisibility(View.GONE)
        titleBar?.setVisibility(View.GONE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Moves the progress bar from below the video to the bottom of the parent so it overlays
        // the full-screen video.
        val params: RelativeLayout.LayoutParams = videoProgressLayout?.getLayoutParams() as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.BELOW)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        val flVideoViewParams = flVideoView.getLayoutParams()
        flVideoViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        if (videoWidth > 0 && videoHeight > 0) {
            val videoHeight = DisplayUtil.screenHeight * this.videoHeight / this.videoWidth
            AntsLog.d(logTag, "videoWidth = " + videoWidth)
            AntsLog.d(logTag, "videoHeight = $videoHeight")
            ijkVideoView?.setLayoutParams(RelativeLayout.LayoutParams(DisplayUtil.screenHeight, videoHeight))
        } else {
            // The size is not known before the first prepare, so the view falls back to
            // screenHeight by screenWidth.
            ijkVideoView?.setLayoutParams(RelativeLayout.LayoutParams(DisplayUtil.screenHeight, DisplayUtil.screenWidth))
        }
    }

    /**
     * Reverses enterFullScreen. The progress bar goes back below the video and the frame wraps its
     * content again.
     */
    private fun exitFullScreen() {
        tvAlarmBtn?.setVisibility(View.VISIBLE)
        tvAlarmTip?.setVisibility(View.VISIBLE)
        titleBar?.setVisibility(View.VISIBLE)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val params: RelativeLayout.LayoutParams = videoProgressLayout?.getLayoutParams() as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.BELOW, R.id.ijkVideoView)

        val flVideoViewParams = flVideoView.getLayoutParams()
        flVideoViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        if (videoWidth > 0 && videoHeight > 0) {

            // scaledVideoHeight is computed once and then reused. Example: screenWidth 1080 with a
            // 1280x720 video gives 1080*720/1280 = 607 after integer division.
            if (scaledVideoHeight == 0) {
                scaledVideoHeight = DisplayUtil.screenWidth * this.videoHeight / this.videoWidth
            }
            AntsLog.d(logTag, "videoWidth = " + videoWidth)
            AntsLog.d(logTag, "videoHeight = " + videoHeight)
            ijkVideoView?.setLayoutParams(RelativeLayout.LayoutParams(DisplayUtil.screenWidth, scaledVideoHeight))
        } else {
            // Falls back to a 200dp-high strip until the video size is known.
            ijkVideoView?.setLayoutParams(RelativeLayout.LayoutParams(DisplayUtil.screenWidth, DisplayUtil.dip2px(200f)))
        }
    }

    /**
     * Stops polling and pins the seek bar to the end. Setting videoPosition to the total is what
     * makes the next play restart from 0.
     */
    private val completionListener = IMediaPlayer.OnCompletionListener {
        albumPlay?.setImageResource(R.drawable.video_play)
        albumPlay2?.setVisibility(View.VISIBLE)
        handler?.removeCallbacks(progressUpdater)
        if (videoTotalLength > 0) {
            videoPosition = videoTotalLength
            videoSeekBar?.progress = (videoTotalLength / 1000).toInt()
        }
        AntsLog.d(logTag, "video play completion mVideoTotalLength : $videoTotalLength")
    }


    /**
     * Returning true reports the error as handled by this listener. Both dialog buttons only close
     * the dialog.
     */
    private val errorListener = IMediaPlayer.OnErrorListener { _, _, _ ->
        helper?.showMessageDialog(R.string.timelapse_hint_cannotPlay, object : DialogButtonListener {
            override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {

            }

            override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
            }
        })
        true
    }
    /**
     * The duration is in milliseconds, while the seek bar max and total-time label use whole
     * seconds. Example: 95000 ms gives a max of 95 and "01:35".
     */
    private val preparedListener = IMediaPlayer.OnPreparedListener { mediaPlayer ->

        AntsLog.d(logTag, "videoWidth = " + mediaPlayer?.getVideoWidth())
        AntsLog.d(logTag, "videoHeight = " + mediaPlayer?.getVideoHeight())
        videoTotalLength = mediaPlayer?.duration ?: 0L

        videoSeekBar?.max = (videoTotalLength / 1000).toInt()
        videoTotalTime?.text = length2time(videoTotalLength / 1000)

        if (autoPlay) {
            autoPlay = false
            albumPlay?.setImageResource(R.drawable.video_pause)
            videoWidth = mediaPlayer?.videoWidth ?: 0
            videoHeight = mediaPlayer?.videoHeight ?: 0
            if (videoWidth > 0 && videoHeight > 0) {
                if (fullScreen) {
                    // The local videoHeight shadows the field. It is screenHeight scaled by the
                    // aspect ratio, as in enterFullScreen.
                    val videoHeight = DisplayUtil.screenHeight * videoHeight / videoWidth
                    AntsLog.d(logTag, "videoWidth = " + videoWidth)
                    AntsLog.d(logTag, "videoHeight = $videoHeight")
                    ijkVideoView?.setLayoutParams(RelativeLayout.LayoutParams(DisplayUtil.screenHeight, videoHeight))
                } else {
                    scaledVideoHeight = DisplayUtil.screenWidth * videoHeight / videoWidth
                    AntsLog.d(logTag, "videoWidth = " + videoWidth)
                    AntsLog.d(logTag, "videoHeight = " + videoHeight)
                    ijkVideoView?.setLayoutParams(RelativeLayout.LayoutParams(DisplayUtil.screenWidth, scaledVideoHeight))
                }
            }
            ijkVideoView?.start()
        }
    }
    /**
     * Progress is in seconds. While the user drags, polling is stopped so it does not overwrite
     * the thumb position.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Fires both for the user's drags and for updateProgress, so the elapsed-time label
            // follows either source.
            videoPlayTime?.text = length2time(progress.toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            handler?.removeCallbacks(progressUpdater)
        }

        // The seek target is the second count times 1000. Example: progress 42 seeks to 42000 ms.
        // Polling restarts only if the player is still playing.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            videoPosition = (seekBar?.getProgress()
                    ?: 0) * 1000L
            ijkVideoView?.seekTo(videoPosition.toInt())
            if (ijkVideoView.isPlaying) {
                ijkVideoView?.start()
                handler?.post(progressUpdater)
            }
        }
    }

    /**
     * Finishes this screen after launching, so back from settings does not return to the video.
     * The flag tells settings whether to show its first-login dialog.
     */
    private fun launchSettings(needShowDialog : Boolean) {
        val intent = Intent(this,CoveSettingActivity::class.java)
        intent.putExtra("FIRST_LOGIN_FLAG", needShowDialog)
        intent.putExtra("pref_key_enable_no_view", true)
        startActivity(intent)
        finish()
    }

}
