/*
 * Plays a bundled intro video full screen, then opens MainActivity after storing a preference
 * value. Each onResume rebuilds the player from the asset and resumes from the saved position. The
 * first onPrepared also starts playback and schedules a 3-second timer, which begins a 100 ms
 * polling loop on the handler. That loop reveals the skip control and fills its progress bar.
 * Completion, a playback error or the skip control all call goToMain, while onPause and onStop
 * halt playback and remove pending handler callbacks.
 */
package com.dorvania.yicamera.activity.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_welcome_video.*
import tv.danmaku.ijk.media.player.IMediaPlayer

class WelcomeVideoActivity : BaseActivity(), IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {

    /**
     * Last known playback position in ms, updated by the polling loop and by pausing, and used by
     * playOrPause as the seek target on resume.
     */
    var playbackPosition = 0
    /**
     * True only until the first onPrepared call, which then starts the video and refreshes the
     * view once.
     */
    private var startOnPrepare = false
    /**
     * Set when the timer is scheduled, so the timer is created once and later resumes post the
     * polling loop directly.
     */
    private var timerStarted = false
    /**
     * Assumed video length, used as the end point of the progress bar.
     */
    private val videoDurationMs = 17000
    private lateinit var runnable: Runnable
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_welcome_video)

        flSkip.setOnClickListener { goToMain() }

        startOnPrepare = true
        ijkVideoView.setOnPreparedListener(this)
        ijkVideoView.setOnCompletionListener(this)
        ijkVideoView.setOnErrorListener(this)
        ijkVideoView.setOnTouchListener(TouchConsumer)

        // Shows the skip button after the first 3 seconds and fills its progress bar.
        runnable = Runnable {
            playbackPosition = ijkVideoView.currentPosition
            if (playbackPosition > 3000) {
                flSkip.visibility = View.VISIBLE
                // Integer percent of the time past the 3-second mark out of the remaining 14000
                // ms. At 10000 ms, (7000 * 100) / 14000 = 50, and the bar reaches 100 at 17000 ms.
                progressBar.progress = (playbackPosition - 3000) * 100 /
                        (videoDurationMs - 3000)
            } else {
                flSkip.visibility = View.GONE
            }
            // Reschedules itself every 100 ms, so the loop ends only through removeCallbacks in
            // onPause or the handler clear in onStop.
            handler.postDelayed(runnable, 100)
        }
    }

    private fun goToMain() {
        // Stores 6 under this key on every exit path, before MainActivity starts.
        PreferenceHelper.getInstance().putInt("GUIDE_VERSION", 6)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCompletion(player: IMediaPlayer?) {
        goToMain()
    }

    override fun onDestroy() {
        super.onDestroy()
        ijkVideoView.release(true)
    }

    override fun onError(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
        goToMain()
        // Returning true marks the error as handled by this listener.
        return true
    }

    override fun onPause() {
        super.onPause()
        if (ijkVideoView.isPlaying) {
            ijkVideoView.pause()
            // Only moves playbackPosition forward, so a smaller reported position cannot rewind
            // the resume point.
            if (ijkVideoView.currentPosition >= playbackPosition) {
                playbackPosition = ijkVideoView.currentPosition
            }
        }
        handler.removeCallbacks(runnable)
    }

    override fun onPrepared(player: IMediaPlayer?) {
        if (startOnPrepare) {
            ijkVideoView.start()
            // Emits once on the main thread to refresh the view after start, and AutoDispose drops
            // the subscription when the activity's lifecycle scope ends.
            Observable.just("").observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe {
                    ijkVideoView.refresh()
                }
            startOnPrepare = false
        }

        if (!timerStarted) {
            timerStarted = true
            Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe {
                    progressBar.progress = 0
                    // If playback is not running when the timer fires, the loop is not started
                    // here; initAndStart posts it on the next resume instead.
                    if (ijkVideoView.isPlaying) {
                        // Removing first keeps a second copy of the runnable from running
                        // alongside one already posted by initAndStart.
                        handler.removeCallbacks(runnable)
                        handler.post(runnable)
                    }
                }
        }

    }

    override fun onResume() {
        super.onResume()
        initAndStart()
    }

    private fun initAndStart() {
        // Releases any earlier player so that each resume builds a fresh one from the asset.
        ijkVideoView.release(true)
        ijkVideoView.setPlayerType(1)
        val localFileDescriptor = assets.openFd("welcome.mp4")
        ijkVideoView.setVideoDataSource(localFileDescriptor)
        ijkVideoView.requestFocus()
        playOrPause()
        // On the first resume the timer is not yet scheduled, so the timer posts the loop instead
        // of this line.
        if (timerStarted) handler.post(runnable)
    }

    private fun playOrPause() {
        if (ijkVideoView.isPlaying) {
            ijkVideoView.pause()
            if (ijkVideoView.currentPosition >= playbackPosition) {
                playbackPosition = ijkVideoView.currentPosition
            }
        } else {
            // On the first run playbackPosition is 0, so playback starts from the beginning.
            ijkVideoView.seekTo(playbackPosition)
            ijkVideoView.start()
        }
    }

    override fun onStop() {
        super.onStop()
        ijkVideoView.stopPlayback()
        // Passing null clears every pending callback and message on this handler, including the
        // polling loop.
        handler.removeCallbacksAndMessages(null)
    }

    // Swallows all touches so the video cannot be controlled by the user.
    private object TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }

    }


}
