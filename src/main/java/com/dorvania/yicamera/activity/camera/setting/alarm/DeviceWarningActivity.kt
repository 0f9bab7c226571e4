/*
 * Shows a device alarm screen with quit and close-alert buttons and an optional video playback
 * panel. onCreate wires the click listeners and, when a video path is set, the player and seek bar
 * callbacks. onResume reloads the path and starts playback, while onPause pauses it and onStop
 * stops it. A Runnable posted on the handler polls the position every 100 ms to move the seek bar,
 * and it is removed on seek drags, completion, pause and stop. Closing the alert asks
 * WarnModeRequester to close the warning by alarm id and leaves the screen only on success.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.dorvania.yicamera.R
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.network.WarnModeRequester
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_device_warning.*
import tv.danmaku.ijk.media.player.IMediaPlayer

class DeviceWarningActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private val TAG = "DeviceWarningActivity"
        val videoPath = ""
    }

    /**
     * Last playback position in milliseconds; completion sets it to the full duration so
     * playOrPause can tell that playback ended.
     */
    private var lastPosition = 0L
    /**
     * Duration in milliseconds reported by the prepared player; it stays 0 until the player is
     * prepared.
     */
    private var videoDuration = 0L
    /**
     * Only the first prepared callback sizes the view and starts playback; later preparations,
     * such as the reload after completion, wait for the user.
     */
    private var autoStart = true
    /**
     * Read from the launching intent's "alarmId" extra, falling back to an empty string, and
     * passed as-is to closeWarning.
     */
    private var alarmId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_warning)
        alarmId = intent.getStringExtra("alarmId") ?: ""
        btnQuit.setOnClickListener(this)
        llCloseAlert.setOnClickListener(this)
        llConnectNoonlight.setOnClickListener(this)
        // When no path is set, both the player and its progress row are hidden and none of the
        // player listeners are attached.
        if (TextUtils.isEmpty(videoPath)) {
            ijkVideoView.visibility = View.GONE
            videoProgressLayout.visibility = View.GONE
        } else {
            ijkVideoView.visibility = View.VISIBLE
            videoProgressLayout.visibility = View.VISIBLE
            albumPlay.setOnClickListener(this)
            ijkVideoView.setOnClickListener(this)
            ijkVideoView.setOnCompletionListener(completionListener)
            ijkVideoView.setOnErrorListener(errorListener)
            ijkVideoView.setOnPreparedListener(preparedListener)
            videoSeekBar.setOnSeekBarChangeListener(seekBarListener)
            albumFullScreen.visibility = View.GONE
        }
    }


    private val completionListener = IMediaPlayer.OnCompletionListener {
        albumPlay.setImageResource(R.drawable.video_play)
        handler.removeCallbacks(progressUpdater)
        if (videoDuration > 0) {
            lastPosition = videoDuration
            // The seek bar works in whole seconds, so a duration of 125400 ms gives a progress of
            // 125.
            videoSeekBar.progress = (videoDuration / 1000).toInt()
        }
        AntsLog.d(TAG, "video play completion mVideoTotalLength : $videoDuration")
        // Reload the source so the video can be played again
        ijkVideoView.stopPlayback()
        ijkVideoView.setVideoPath(videoPath)
    }
    /**
     * Returning true marks the error as handled; the dialog's right button closes the screen and
     * its left button does nothing.
     */
    private val errorListener = IMediaPlayer.OnErrorListener { _, _, _ ->
        helper.showMessageDialog(R.string.timelapse_hint_cannotPlay, object : DialogButtonListener {

            override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                finish()
            }

            override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {

            }
        })
        true
    }
    private val preparedListener = IMediaPlayer.OnPreparedListener {
        AntsLog.d(TAG, "videoWidth = ${it?.videoWidth}")
        AntsLog.d(TAG, "videoHeight = ${it?.videoHeight}")

        videoDuration = it?.duration ?: 0L
        // For example, a duration of 3725000 ms gives a max of 3725 and a total time of
        // "01:02:05".
        videoSeekBar.max = (videoDuration / 1000).toInt()
        videoTotalTime.text = length2time(videoDuration / 1000)
        if (autoStart) {
            autoStart = false
            albumPlay.setImageResource(R.drawable.video_pause)
            val vw = it?.videoWidth ?: 0
            val vh = it?.videoHeight ?: 0
            if (vw > 0 && vh > 0) {
                // Fit the view to the screen width, keeping the video's aspect ratio
                var heightReal = DisplayUtil.screenWidth * vh / vw
                AntsLog.d(TAG, "videoWidth = $vw")
                AntsLog.d(TAG, "videoHeight = $heightReal")
                ijkVideoView.layoutParams = RelativeLayout.LayoutParams(
                    DisplayUtil.screenWidth,
                    heightReal
                )
            }
            ijkVideoView.start()
        }

    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Fires for both user drags and poll updates, so the elapsed label tracks the bar in
            // seconds.
            videoPlayTime.text = length2time(progress.toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // Stops the poll so it does not move the thumb while the user drags.
            handler.removeCallbacks(progressUpdater)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Converts seconds back to milliseconds, so 42 becomes 42000.
            lastPosition = (seekBar?.progress?.times(1000))?.toLong() ?: 0
            ijkVideoView.seekTo(lastPosition.toInt())
            // Polling resumes only if the player is still playing; a paused video keeps its poll
            // stopped.
            if (ijkVideoView.isPlaying) {
                ijkVideoView.start()
                handler.post(progressUpdater)
            }
        }
    }
    private val progressUpdater = Runnable {
        updateProgress()
    }

    private fun closeAlarm() {
        // On failure nothing is shown and the screen stays open.
        WarnModeRequester.getInstance(false).closeWarning(alarmId, object : ResultCallback<Void>() {
            override fun onFailure(code: Int, bundle: Bundle?) {
            }

            override fun onSuccess(code: Int, result: Void?) {
                finish()
            }
        })
    }


    // Polls the playback position every 100 ms while playing
    private fun updateProgress() {
        // Integer division truncates to whole seconds; the next poll is queued before the bar
        // moves, so the loop runs until progressUpdater is removed.
        val position = (ijkVideoView.currentPosition / 1000)
        handler.postDelayed(progressUpdater, 100)
        videoSeekBar.progress = position
    }

    private fun initAndStart() {
        // Releasing first drops any earlier player before the path is loaded again, since onResume
        // runs on every return to the screen.
        ijkVideoView.release(true)
        ijkVideoView.setVideoPath(videoPath)
        ijkVideoView.requestFocus()
        ijkVideoView.start()
        handler.post(progressUpdater)
    }

    /**
     * Formats a count of seconds as mm:ss, or as hh:mm:ss from one hour up: 59 gives "00:59" and
     * 3725 gives "01:02:05".
     */
    private fun length2time(ss: Long): String {
        val hh = ss / 3600
        val mm = ss % 3600 / 60
        val second = ss % 60
        return if (hh > 0) String.format("%02d:%02d:%02d", hh, mm, second) else String.format(
            "%02d:%02d",
            mm,
            second
        )
    }

    private fun playOrPause() {
        if (ijkVideoView.isPlaying) {
            ijkVideoView.pause()
            // Guards lastPosition so that pausing never moves it backward.
            if (ijkVideoView.currentPosition >= lastPosition) {
                lastPosition = ijkVideoView.currentPosition.toLong()
            }
            handler.removeCallbacks(progressUpdater)
            albumPlay.setImageResource(R.drawable.video_play)
        } else {
            // A value equal to videoDuration means completion ran, so the stored position is reset
            // to the start.
            if (lastPosition == videoDuration) {
                lastPosition = 0L
            }
            ijkVideoView.start()
            handler.post(progressUpdater)
            albumPlay.setImageResource(R.drawable.video_pause)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syvolin.cloud.R.id.albumPlay,
            com.yitechnology.kamihome.R.id.ijkVideoView -> {
                playOrPause()
            }
            com.yitechnology.kamihome.R.id.btnQuit -> {
                finish()
            }
            com.yitechnology.kamihome.R.id.llCloseAlert -> {
                closeAlarm()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ijkVideoView?.release(true)
    }

    override fun onPause() {
        super.onPause()
        // Only a playing video is paused here; the poll keeps running until onStop removes it.
        if (ijkVideoView.isPlaying)
            ijkVideoView.pause()
    }

    override fun onResume() {
        super.onResume()
        initAndStart()
    }

    override fun onStop() {
        super.onStop()
        // Stops both the poll and the playback; when the screen returns, onResume's initAndStart
        // loads the path again.
        handler.removeCallbacks(progressUpdater)
        ijkVideoView.stopPlayback()
    }

}
