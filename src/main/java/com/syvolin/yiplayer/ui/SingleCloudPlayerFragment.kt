/*
 * Shows one camera's live feed, choosing one of three states for the device found by the "uid"
 * argument: an offline panel with last-seen text, a locked pincode panel, or a live P2pPlayer
 * bound to the AntsVideoPlayer3 view. In the live state the player connects and starts, and its
 * listener drives the screen: progress events update the loading overlay, frames hide it, and
 * error reasons either show the offline or retry panel or post a delayed reconnect on the shared
 * handler. The fullscreen button requests an orientation, and onConfigurationChanged resizes the
 * player and container while keeping isLandscape, screenWidth and videoHeight in step. Lifecycle
 * callbacks pause and resume the player, and on destroy they clear pending reconnects before
 * stopping and releasing it.
 */
package com.syvolin.yiplayer.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tutk.IOTC.AVFrame
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceDataSource
import com.syvolin.base.bean.DeviceInfo
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.glide.ImageLoader
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.BaseFragment
import com.syvolin.camera.sdk.AntsVideoPlayer3
import com.syvolin.yiplayer.CameraModel
import com.syvolin.yiplayer.P2pPlayer
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.PlayerView
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.view.ProgressOverlayView
import java.io.File
import javax.inject.Inject
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * onClick acts only on R.id.rlPincode, so taps that the video player routes here have no effect.
 */
class SingleCloudPlayerFragment : BaseFragment(), View.OnClickListener {

    /**
     * The injected fields are filled by injectSingleCloudPlayerFragment in onViewCreated and must
     * not be read before that call.
     */
    @Inject
    lateinit var account: Account

    @Inject
    lateinit var deviceDataSource: DeviceDataSource

    @Inject
    lateinit var yiStatistic: BuilderProvider

    /**
     * Read from the "uid" argument and passed on to PincodeFragment in the same bundle key.
     */
    private var uid: String? = null
    private var deviceInfo: DeviceInfo? = null
    private var cameraModel: CameraModel? = null
    /**
     * Stays null while the device is offline or locked; onViewCreated creates a new one only in
     * the live branch.
     */
    private var player: P2pPlayer? = null
    private var screenWidth = 0
    private var videoHeight = 0
    /**
     * Portrait video height is screenWidth * 9 / 16 * 1.26; for a 1080 px side, 1080 * 9 / 16 is
     * 607 in integer math, and 607 * 1.26 = 764.82 truncates to 764.
     */
    private val scaleFactor = 1.26f
    /**
     * Set only by layoutLandscape and layoutPortrait; the fullscreen button reads it to request
     * the opposite orientation.
     */
    private var isLandscape = false
    /**
     * Loaded in onViewCreated before the player listener can use them, because lateinit access
     * before that would throw.
     */
    private lateinit var bufferingText: String
    private lateinit var initingText: String

    private object NoOpMotionClickListener : AntsVideoPlayer3.OnMotionClickListener {
        override fun onMotionClick(view: View?, ev: MotionEvent?) {}
    }

    /**
     * Setting any click listener makes the offline panel clickable, so taps are consumed there.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }

    /**
     * Runs connect before start on the same player, and is posted with a delay by reconnectPlayer.
     */
    private class ConnectAndStartTask(private val player: P2pPlayer) : Runnable {
        override fun run() {
            player.antsCamera.connect()
            player.start()
        }
    }

    private fun setLandscapeOrientation() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Standby devices, and devices whose last-seen time is -1, get the generic offline hint.
     * Otherwise the text is the offline-time label plus the time; a last-seen time from yesterday,
     * for example, falls through to formatDate.
     */
    private fun buildOfflineText(info: DeviceInfo): String {
        if (!info.isStandby()) {
            val lastSeen = info.getLastSeenTime()
            if (lastSeen != -1L) {
                val now = System.currentTimeMillis()
                // If the last-seen time is now or later, it shows now minus 300000 ms, which is five
                // minutes. A time from today shows as a time; anything older shows as a date.
                val timeText: String = if (lastSeen >= now) {
                    TimeUtils.formatTime(now - 300000L)
                } else if (lastSeen >= TimeUtils.getTodayStartTime()) {
                    TimeUtils.formatTime(lastSeen)
                } else {
                    TimeUtils.formatDate(lastSeen)
                }
                return this.getString(R.string.camera_offlineTime) + " " + timeText
            }
        }
        return this.getString(R.string.camera_hint_offline)
    }

    /**
     * The connect-and-start step runs 1000 ms later on the fragment's handler, so onDestroy can
     * still drop it with removeCallbacksAndMessages.
     */
    private fun reconnectPlayer(p2pPlayer: P2pPlayer, shouldDisconnect: Boolean) {
        if (shouldDisconnect) {
            p2pPlayer.antsCamera.disconnect()
        }
        handler.postDelayed(ConnectAndStartTask(p2pPlayer), 1000L)
    }

    /**
     * Reports the unlock event, then puts a PincodeFragment for this uid into flContainer; replace
     * swaps out any earlier one instead of stacking a second. Its close listener does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.rlPincode) {
            yiStatistic.newBuilder(requireContext())
                .setEventName("home_multiplescreen")
                .addParam("result", "home_multiplescreen_unlock")
                .report()
            val pincodeFragment = PincodeFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            pincodeFragment.setArguments(bundle)
            pincodeFragment.setCloseListener { }
            val transaction = this.childFragmentManager.beginTransaction()
            transaction.replace(R.id.flContainer, pincodeFragment)
            transaction.commit()
        }
    }

    /**
     * Only orientation is checked; both layout methods use requireView and activity!!, so they
     * need the fragment's view and activity to be present.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutLandscape()
        } else {
            layoutPortrait()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_single_player, container, false)
    }

    /**
     * Pending reconnect tasks are removed before stop and release, so a delayed
     * ConnectAndStartTask cannot restart a player that has been released.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        player?.stop()
        player?.release()
    }

    /**
     * Does nothing when no player exists, as in the offline or locked state.
     */
    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come first, because the next lines use deviceDataSource.
        PlayerInjector.playerComponent.injectSingleCloudPlayerFragment(this)
        uid = arguments?.getString("uid")
        // Throws if the "uid" argument is missing, and the next line throws if no device is found
        // for it.
        deviceInfo = deviceDataSource.findDevice(uid!!)
        cameraModel = CameraModel(deviceInfo!!)
        bufferingText = getString(R.string.camera_buffing)
        initingText = getString(R.string.camera_initing_channel)
        screenWidth = DisplayUtils.getScreenMinSide(activity!!)
        videoHeight = (screenWidth * 9 / 16 * scaleFactor).toInt()
        val rlLoading = requireView().findViewById<RelativeLayout>(R.id.rlLoading)
        // The overlay wraps rlLoading and is shown before the state is chosen; the offline and
        // locked branches then hide rlLoading.
        val progressOverlayView = ProgressOverlayView(activity, rlLoading)
        val rlOffline = requireView().findViewById<RelativeLayout>(R.id.rlOffline)
        rlOffline.setOnClickListener(NoOpClickListener)
        // A primary-type device that is not selected cannot rotate; the tap is forwarded to the
        // pincode panel's click listener instead.
        requireView().findViewById<ImageView>(R.id.ivFullscreen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (cameraModel!!.isPrimaryType() && !cameraModel!!.selected) {
                    requireView().findViewById<RelativeLayout>(R.id.rlPincode).callOnClick()
                    return
                }
                // Only the orientation is requested here; resizing happens when
                // onConfigurationChanged is delivered.
                if (isLandscape) {
                    setPortraitOrientation()
                } else {
                    setLandscapeOrientation()
                }
            }
        })
        progressOverlayView.show()
        requireView().findViewById<TextView>(R.id.tvDeviceName).setText(cameraModel!!.getNickName())
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .setOnClickListener(this)
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .setOnMotionClickListener(NoOpMotionClickListener)
        val thumbnailPath = cameraModel!!.getLastDeviceSnapPath()
        val blurSnapshotPath = cameraModel!!.getLastBlurDeviceSnapPath()
        val thumFile = File(thumbnailPath)
        val blurSnapshotFile = File(blurSnapshotPath)
        // At signal level 1 the blurred snapshot is used, otherwise the normal one. A missing file
        // falls back to the matching default drawable, which is also the placeholder.
        if (cameraModel!!.getSignalLevel() == 1) {
            ImageLoader.load(
                context,
                if (!blurSnapshotFile.exists()) R.drawable.img_camera_blur_pic_def else "file://$blurSnapshotPath",
                requireView().findViewById(R.id.ivCover),
                R.drawable.img_camera_blur_pic_def
            )
        } else {
            ImageLoader.load(
                context,
                if (!thumFile.exists()) R.drawable.img_camera_pic_def_no_radius else "file://$thumbnailPath",
                requireView().findViewById(R.id.ivCover),
                R.drawable.img_camera_pic_def_no_radius
            )
        }
        // Offline state: only the cover and offline panel stay visible, and the status text comes
        // from buildOfflineText.
        if (!cameraModel!!.isOnline()) {
            requireView().findViewById<ImageView>(R.id.ivCover).setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rlOffline).setVisibility(View.VISIBLE)
            requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rlLoading).setVisibility(View.GONE)
            player?.release()
            requireView().findViewById<TextView>(R.id.tvCameraStatusOffline)
                .setText(buildOfflineText(cameraModel!!.deviceInfo))
        } else {
            // Locked state: shows the pincode panel and returns early, so no player is created or
            // connected.
            if (cameraModel!!.isPrimaryType() && !cameraModel!!.selected) {
                requireView().findViewById<ImageView>(R.id.ivCover).setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.rlPincode)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.rlOffline)
                    .setVisibility(View.GONE)
                requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).setVisibility(View.GONE)
                requireView().findViewById<RelativeLayout>(R.id.rlLoading).setVisibility(View.GONE)
                player?.release()
                requireView().findViewById<RelativeLayout>(R.id.rlPincode)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            this@SingleCloudPlayerFragment.onClick(view)
                        }
                    })
                return
            }
            requireView().findViewById<ImageView>(R.id.ivCover).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rlOffline).setVisibility(View.GONE)
            requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
                .setVisibility(View.VISIBLE)
            // Releases any player left from an earlier view before a new one replaces it and is
            // attached to the video view.
            player?.release()
            player = P2pPlayer()
            requireNotNull(player).attachView(requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer))
            // Connects only when the player's camera UID differs from this camera's UID.
            if (player?.antsCamera?.getUID() != cameraModel!!.getUid()) {
                player?.connect(cameraModel!!.deviceInfo, context, scopeProvider)
                // Sizes the video view for the current orientation before playback starts.
                if (isLandscape) {
                    layoutLandscape()
                } else {
                    layoutPortrait()
                }
                player?.setPlayerListener(object : PlayerView {
                    override fun onMotionClick(view: View, ev: MotionEvent) {}
                    // A progress value of 42, for example, gives initingText + "42%", and exactly
                    // 100 switches to the buffering text; the cast throws if value is not an Int.
                    override fun onEvent(event: Int, value: Any?) {
                        // event 1 reports the connecting progress in percent
                        if (event == 1) {
                            val progress = value as Int
                            if (progress != 100) {
                                progressOverlayView.setMessage(initingText + progress + "%")
                            } else {
                                progressOverlayView.setMessage(bufferingText)
                            }
                            requireView().findViewById<RelativeLayout>(R.id.rlLoading).setVisibility(View.VISIBLE)
                        }
                    }

                    override fun onDeviceInfo(info: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                        // A null info, or any close_camera value other than 1, leaves the screen
                        // unchanged.
                        if (info != null && info.close_camera == 1) {
                            requireView().findViewById<TextView>(R.id.tvClose)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                                .setVisibility(View.GONE)
                            requireView().findViewById<RelativeLayout>(R.id.rlOffline)
                                .setVisibility(View.GONE)
                            requireView().findViewById<RelativeLayout>(R.id.rlPincode)
                                .setVisibility(View.GONE)
                        }
                    }

                    override fun onDeviceId(id: String) {}
                    override fun onDeviceName(name: String) {}
                    // Hides the loading panel on each frame that arrives.
                    override fun onFrame(frame: AVFrame?) {
                        requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                            .setVisibility(View.GONE)
                    }

                    override fun onClose() {}
                    override fun onPlayerError(type: String, playErrorCode: Int, reason: Int) {
                        // The branches follow the logged meanings: -1001 shows the offline panel,
                        // while -1007, -1005 and -1002 schedule a reconnect. Any other reason
                        // shows the retry panel.
                        when (reason) {
                            -1001 -> {
                                AppLogger.error("camera offline")
                                // Turns motion detection off for this device while it is reported
                                // offline.
                                PlayerInjector.cameraInterface.setMotionDetection(cameraModel!!.deviceInfo, false)
                                requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                                    .setVisibility(View.GONE)
                                requireView().findViewById<RelativeLayout>(R.id.rlOffline)
                                    .setVisibility(View.VISIBLE)
                                requireView().findViewById<TextView>(R.id.tvCameraStatusOffline)
                                    .setText(buildOfflineText(cameraModel!!.deviceInfo))
                            }
                            -1007 -> {
                                AppLogger.error("camera reconnect max session")
                                // The cached path for this UID is removed before reconnecting.
                                PlayerInjector.cameraInterface.removeCachedPath(player!!.antsCamera.getUID())
                                reconnectPlayer(player!!, true)
                            }
                            -1005 -> {
                                AppLogger.error("camera reconnect timeout")
                                reconnectPlayer(player!!, true)
                            }
                            -1002 -> {
                                AppLogger.error("camera reconnect should retry")
                                // For camera type 2 the reconnect skips the disconnect; every
                                // other type disconnects first.
                                val isCameraType2 = (player?.antsCamera != null
                                        && player?.antsCamera?.getCameraType() == 2)
                                reconnectPlayer(player!!, !isCameraType2)
                            }
                            else -> {
                                AppLogger.error(
                                    "recevie error = $playErrorCode reason = $reason"
                                )
                                requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                                    .setVisibility(View.GONE)
                                requireView().findViewById<RelativeLayout>(R.id.rlRetry)
                                    .setVisibility(View.VISIBLE)
                            }
                        }
                    }

                    override fun onPlayerBound(player: IMediaPlayer) {}
                    override fun onItemsLoaded(items: List<SeekBarEvent>) {}
                    override fun onStateChanged(state: Int) {}
                })
                // Retry hides its own panel, shows loading again and reconnects with a disconnect.
                requireView().findViewById<RelativeLayout>(R.id.rlRetry)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            requireView().findViewById<RelativeLayout>(R.id.rlRetry)
                                .setVisibility(View.GONE)
                            requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                                .setVisibility(View.VISIBLE)
                            reconnectPlayer(player!!, true)
                        }
                    })
                requireView().findViewById<RelativeLayout>(R.id.rlLoading)
                    .setVisibility(View.VISIBLE)
                // resume() follows start() so playback is not left paused.
                player?.start()
                player?.resume()
                // Sets the first overlay message: buffering when already connected, otherwise the
                // current connecting percentage.
                if (player!!.antsCamera.isConnected()) {
                    progressOverlayView.setMessage(bufferingText)
                } else {
                    progressOverlayView.setMessage(
                        initingText + player!!.antsCamera.connectingProgress + "%"
                    )
                }
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    protected fun setPortraitOrientation() {
        if (activity != null) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Uses the full screen for the video; on a 1080 by 2340 display, screenWidth becomes 2340 and
     * videoHeight 1080. These sizes are passed to the player's layOutPortrait, and the player and
     * container are both set to match the parent.
     */
    protected fun layoutLandscape() {
        isLandscape = true
        screenWidth = DisplayUtils.getScreenMaxSide(activity!!)
        videoHeight = DisplayUtils.getScreenMinSide(activity!!)
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .setLayoutParams(
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .layOutPortrait(screenWidth, videoHeight)
        requireView().findViewById<RelativeLayout>(R.id.rlContainer)
            .setLayoutParams(
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
    }

    /**
     * Recomputes the same 16:9 height scaled by scaleFactor as onViewCreated, and gives the player
     * and container that fixed height.
     */
    protected fun layoutPortrait() {
        isLandscape = false
        screenWidth = DisplayUtils.getScreenMinSide(activity!!)
        videoHeight = (screenWidth * 9 / 16 * scaleFactor).toInt()
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .setLayoutParams(
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    videoHeight
                )
            )
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .layOutPortrait(screenWidth, videoHeight)
        requireView().findViewById<RelativeLayout>(R.id.rlContainer)
            .setLayoutParams(
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    videoHeight
                )
            )
    }
}
