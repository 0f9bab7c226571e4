/*
 * Shows the live feed of one camera, chosen by the "uid" argument. onViewCreated looks up the
 * device, loads a cover snapshot and then picks one of three states: an offline panel, a pincode
 * lock panel, or a live P2pPlayer. In the live state, the player's listener callbacks switch
 * between the loading, offline, retry and closed panels. Failed connections are retried through
 * reconnectPlayer one second later on the fragment's handler. The fullscreen button requests an
 * orientation, and onConfigurationChanged then applies layoutFullscreen or layoutPortrait, which
 * both rewrite screenWidth, videoHeight and isFullscreen.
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
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.glide.ImageLoader
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.BaseFragment
import com.syvolin.camera.sdk.AntsVideoPlayer3
import com.syvolin.yiplayer.DeviceInfoWrapper
import com.syvolin.yiplayer.P2pPlayer
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.PlayerView
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.view.ProgressOverlayView
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.io.File
import javax.inject.Inject

class SinglePlayerFragment : BaseFragment(), View.OnClickListener {

    @Inject
    lateinit var deviceDataSource: DeviceManager

    @Inject
    lateinit var account: Account

    @Inject
    lateinit var yiStatistic: BuilderProvider

    private var uid: String? = null

    private var deviceInfo: DeviceStatus? = null

    private var cameraInfo: DeviceInfoWrapper? = null

    /**
     * The only player this fragment drives. The lifecycle callbacks pause, resume, stop and
     * release it, and the retry paths reconnect it.
     */
    private var p2PPlayer: P2pPlayer? = null

    /**
     * screenWidth and videoHeight hold the sizes last computed by onViewCreated or by one of the
     * layout methods. isFullscreen records which of the two layouts ran last, and the fullscreen
     * button reads it to decide which orientation to request.
     */
    private var screenWidth: Int = 0
    private var videoHeight: Int = 0
    private var isFullscreen: Boolean = false
    /**
     * layoutFullscreen hides the fullscreen button only when this is true. layoutPortrait always
     * shows the button again.
     */
    private var hideFullscreenButton: Boolean = false

    /**
     * Stretches the 16:9 height computed from the screen width. For a 1080 px short side, 1080 * 9
     * / 16 is 607 in integer division, and 607 * 1.26 = 764.82, which truncates to a 764 px video
     * height.
     */
    private val aspectRatio = 1.26f

    /**
     * These strings are set in onViewCreated before any player callback can run. The callbacks
     * read them to build loading messages.
     */
    private lateinit var CAMERA_BUFFING_STRING: String
    private lateinit var CAMERA_INITING_STRING: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must happen before deviceDataSource is used on the next lines, because reading
        // a lateinit property that was never set throws. The !! assertions below throw if the
        // "uid" argument is missing or if deviceInfo is null.
        PlayerInjector.playerComponent.injectSinglePlayerFragment(this)
        uid = arguments?.getString("uid")
        deviceInfo = deviceDataSource.findDevice(uid!!)
        cameraInfo = DeviceInfoWrapper(deviceInfo!!)

        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing)
        CAMERA_INITING_STRING = getString(R.string.camera_initing_channel)

        // The portrait height uses the shorter screen side, so the result does not depend on the
        // orientation in effect while the view is created.
        screenWidth = DisplayUtils.getScreenMinSide(activity!!)
        videoHeight = (screenWidth * 9 / 16 * aspectRatio).toInt()

        val loadingOverlay = ProgressOverlayView(activity, view.findViewById(R.id.rlLoading))
        val rlOffline = view.findViewById<RelativeLayout>(R.id.rlOffline)
        rlOffline.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
            }
        })

        // On a locked camera, the button fires the pincode layer's click handler instead of
        // changing orientation. That handler is set only in the locked branch further down, and it
        // routes to onClick, which opens the pincode fragment. Otherwise the button requests the
        // orientation opposite to the current isFullscreen.
        view.findViewById<ImageView>(R.id.ivFullscreen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // a locked camera asks for its pincode first
                if (cameraInfo!!.isPrimaryType() && !cameraInfo!!.selected) {
                    val pinLayer = requireView().findViewById<RelativeLayout>(R.id.rlPincode)
                    pinLayer.callOnClick()
                    return
                }
                if (isFullscreen) {
                    setPortraitOrientation()
                } else {
                    requestLandscape()
                }
            }
        })
        loadingOverlay.show()

        (view.findViewById<View>(R.id.tvDeviceName) as TextView).text = cameraInfo!!.getNickname()

        // Video player taps also reach onClick, but onClick acts only when the view's id is
        // rlPincode.
        view.findViewById<AntsVideoPlayer3>(R.id.videoPlayer).setOnClickListener(this)

        view.findViewById<AntsVideoPlayer3>(R.id.videoPlayer).setOnMotionClickListener(AntsVideoPlayer3.OnMotionClickListener { _, _ -> })

        val snapshotPath = cameraInfo!!.getLastDeviceSnapPath()
        val blurSnapshotPath = cameraInfo!!.getLastBlurDeviceSnapPath()
        // Each cover source starts as a file URI and is replaced by a drawable resource id when
        // its file does not exist, which is why the type is Any?. A signal level of exactly 1
        // selects the blurred snapshot and its default drawable. Any other level selects the plain
        // snapshot. The same default drawable is also passed as the last argument to
        // ImageLoader.load.
        var coverPath: Any? = "file://$snapshotPath"
        var blurCoverPath: Any? = "file://$blurSnapshotPath"
        val snapshotFile = File(snapshotPath)
        val blurSnapshotFile = File(blurSnapshotPath)
        if (cameraInfo!!.getSignalLevel() == 1) {

            if (!blurSnapshotFile.exists()) {
                blurCoverPath = R.drawable.img_camera_blur_pic_def
            }

            ImageLoader.load(context, blurCoverPath, requireView().findViewById(R.id.ivCover), R.drawable.img_camera_blur_pic_def)

        } else {
            if (!snapshotFile.exists()) {
                coverPath = R.drawable.img_camera_pic_def_no_radius
            }

            ImageLoader.load(
                context,
                coverPath,
                requireView().findViewById(R.id.ivCover),
                R.drawable.img_camera_pic_def_no_radius
            )
        }

        // The states are checked in order: offline first, then locked (primary type and not
        // selected), then live. An offline camera shows the offline panel even if it is also
        // locked. Both non-live branches hide the video player and release any existing player.
        if (!cameraInfo!!.isOnline()) {

            requireView().findViewById<ImageView>(R.id.ivCover).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.VISIBLE
            requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE

            if (p2PPlayer != null) {
                p2PPlayer!!.release()
            }

            (requireView().findViewById<View>(R.id.tvCameraStatusOffline) as TextView).text =
                buildOfflineStatus(cameraInfo!!.deviceInfo)

        } else if (cameraInfo!!.isPrimaryType() && !cameraInfo!!.selected) {

            requireView().findViewById<ImageView>(R.id.ivCover).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.GONE
            requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE

            if (p2PPlayer != null) {
                p2PPlayer!!.release()
            }

            // Pincode taps go to onClick, which opens PincodeFragment. This listener is attached
            // only while the camera is locked.
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).setOnClickListener { onClick(it) }

        } else {

            requireView().findViewById<ImageView>(R.id.ivCover).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.GONE
            requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).visibility = View.VISIBLE

            // A new player is built on every call, and any previous one is released first so two
            // players never hold the same view.
            p2PPlayer?.release()
            p2PPlayer = P2pPlayer()
            p2PPlayer?.attachView(requireView().findViewById(R.id.videoPlayer))

            // If the new player's camera already reports this device's uid, setup ends here. The
            // connect, layout, listener, retry and start steps below are then skipped.
            val uid = p2PPlayer?.antsCamera?.getUID()
            if (uid == cameraInfo!!.uid) {
                return
            }

            p2PPlayer?.connect(cameraInfo!!.deviceInfo, context, this.scopeProvider)

            // The layout follows isFullscreen, so a view rebuilt while in landscape keeps its
            // fullscreen sizes.
            if (isFullscreen) {
                layoutFullscreen()
            } else {
                layoutPortrait()
            }

            p2PPlayer?.setPlayerListener(object : PlayerView {

                override fun onMotionClick(anchor: View?, event: MotionEvent?) {

                }

                override fun onItemsLoaded(events: MutableList<SeekBarEvent>?) {

                }

                // Only event code 1 is handled, and its extra is cast to Int, so a non-Int extra
                // throws. A progress of 100 shows the buffering text. Any other value shows the
                // init text with the percentage appended, for example 42 gives the init text
                // followed by "42%".
                override fun onEvent(what: Int, extra: Any?) {
                    if (what == 1) {
                        val progress = extra as Int
                        if (progress == 100) {
                            loadingOverlay.setMessage(CAMERA_BUFFING_STRING)
                        } else {
                            loadingOverlay.setMessage(CAMERA_INITING_STRING + progress + "%")
                        }

                        requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
                    }
                }

                // A close_camera value of 1 shows the closed label and hides the loading, offline
                // and pincode panels. The video player's visibility is left unchanged.
                override fun onDeviceInfo(resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                    if (resp == null) {
                        return
                    }
                    if (resp.close_camera == 1) {
                        requireView().findViewById<TextView>(R.id.tvClose).visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.GONE
                    }

                }

                override fun onClose() {

                }

                override fun onPlayerBound(player: IMediaPlayer?) {

                }

                // Errors are matched on extra alone. Code -1007 drops the cached path for this
                // camera's uid, then reconnects with a disconnect. Code -1005 reconnects with a
                // disconnect. Code -1002 disconnects first only when the camera type is not 2.
                // Code -1001 turns motion detection off and shows the offline panel with a fresh
                // status text. Every other code hides the loading panel and shows the retry panel,
                // which waits for the user.
                override fun onPlayerError(module: String?, what: Int, extra: Int) {
                    if (extra == -1007) {
                        AppLogger.error("camera reconnect max session")
                        PlayerInjector.cameraInterface.removeCachedPath(p2PPlayer!!.antsCamera.getUID())
                        reconnectPlayer(p2PPlayer!!, true)
                        return
                    }

                    if (extra == -1005) {
                        AppLogger.error("camera reconnect timeout")
                        reconnectPlayer(p2PPlayer!!, true)
                        return
                    }

                    if (extra == -1002) {
                        AppLogger.error("camera reconnect should retry")
                        reconnectPlayer(p2PPlayer!!, p2PPlayer?.antsCamera?.getCameraType() != 2)
                        return
                    }

                    if (extra == -1001) {
                        AppLogger.error("camera offline")
                        // disable motion detection
                        PlayerInjector.cameraInterface.setMotionDetection(cameraInfo!!.deviceInfo, false)

                        requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.VISIBLE
                        (requireView().findViewById<View>(R.id.tvCameraStatusOffline) as TextView).text =
                            buildOfflineStatus(cameraInfo!!.deviceInfo)

                        return
                    }

                    AppLogger.error("recevie error = $what reason = $extra")

                    // should go on retry logic.
                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlRetry).visibility = View.VISIBLE
                }

                // Every arriving frame hides the loading panel, so it stays hidden once video
                // flows, until onEvent shows it again.
                override fun onFrame(frame: AVFrame?) {
                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                }

                override fun onStateChanged(state: Int) {

                }

                override fun onDeviceName(name: String?) {

                }

                override fun onDeviceId(deviceId: String?) {

                }

            })


            // A retry tap swaps the retry panel for the loading panel and then schedules the same
            // disconnect-and-reconnect used by the error handler.
            requireView().findViewById<RelativeLayout>(R.id.rlRetry).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // should go on retry logic.
                    requireView().findViewById<RelativeLayout>(R.id.rlRetry).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
                    reconnectPlayer(p2PPlayer!!, true)
                }
            })

            requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE

            // Audio is enabled before start, and resume follows start. The initial loading message
            // depends on whether the camera is already connected: if it is, the buffering text is
            // shown; otherwise the current connecting percentage is shown.
            p2PPlayer?.setAudioEnabled(true)

            p2PPlayer?.start()
            p2PPlayer?.resume()

            if (p2PPlayer!!.antsCamera.isConnected()) {
                loadingOverlay.setMessage(CAMERA_BUFFING_STRING)
            } else {
                loadingOverlay.setMessage(CAMERA_INITING_STRING + p2PPlayer!!.antsCamera.getConnectingProgress() + "%")
            }

        }
    }

    /**
     * Returns the generic offline hint when the device is in standby or has no last-seen time
     * (-1). Otherwise it prefixes the offline-time label, plus a space, to a formatted timestamp.
     * A time earlier today is formatted with formatTime, and an older time is formatted with
     * formatDate.
     */
    private fun buildOfflineStatus(deviceInfo: DeviceStatus):String {
        if (deviceInfo.isStandby || deviceInfo.lastSeenTime == -1L) {
            return this.getString(R.string.camera_hint_offline)
        }
        var lastSeenTime = deviceInfo.lastSeenTime
        val now = System.currentTimeMillis()
        var status: String
        // A last-seen time in the future is not shown as is. The text shows five minutes before now
        // instead.
        if (lastSeenTime >= now) {
            // 5 * 60 * 1000 is 300000 ms, so a future last-seen time is shown as five minutes
            // before now.
            status = TimeUtils.formatTime(now - 5 * 60 * 1000)
        } else if (lastSeenTime >= TimeUtils.getTodayStartTime()) {
            status = TimeUtils.formatTime(lastSeenTime)
        } else {
            status = TimeUtils.formatDate(lastSeenTime)
        }
        status = this.getString(R.string.camera_offlineTime) + " " + status
        return status
    }

    /**
     * With disconnect set, the camera disconnects at once. The connect and start calls then run
     * one second later on the fragment's handler. onDestroy clears that handler, so a pending
     * reconnect never runs after the fragment is destroyed.
     */
    private fun reconnectPlayer(player: P2pPlayer, disconnect: Boolean) {
        if (disconnect) {
            player.antsCamera.disconnect()
        }

        handler.postDelayed({
            player.antsCamera.connect()
            player.start()
        }, 1000)
    }

    /**
     * Only the pincode layer is handled here. A tap reports a statistics event, then adds a
     * PincodeFragment to flContainer through the child fragment manager. The new fragment's "uid"
     * argument is the device name, and FROM_DOORBELL is copied from this fragment's own arguments,
     * defaulting to false. getArguments()!! throws if this fragment has no arguments.
     * commitAllowingStateLoss lets the commit run even after state has been saved, at the cost
     * that the added fragment can be lost on restore.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.rlPincode) {
            // 打点
            yiStatistic.newBuilder(requireContext())
                .setEventName("home_multiplescreen")
                .addParam("result", "home_multiplescreen_unlock")
                .report()

            val pincodeFragment = PincodeFragment()
            val arguments = Bundle()
            arguments.putString("uid", deviceInfo?.getDeviceName())
            val isFromDoorbell = getArguments()!!.getBoolean("FROM_DOORBELL", false)
            arguments.putBoolean("FROM_DOORBELL", isFromDoorbell)
            pincodeFragment.setArguments(arguments)

            pincodeFragment.setCloseListener(object : PincodeFragment.CloseListener {
                override fun onUnlockResult(success: Boolean) {

                }
            })

            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            ft.add(R.id.flContainer, pincodeFragment)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * The orientation requests made by the fullscreen button are applied here. Landscape uses the
     * fullscreen layout, and any other orientation uses the portrait layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFullscreen()
        } else {
            layoutPortrait()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_player, container, false)
    }

    private fun requestLandscape() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    protected fun setPortraitOrientation() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * In fullscreen, width becomes the screen's longer side and height the shorter side. The
     * player and its container both fill the parent, and layOutPortrait receives the landscape
     * sizes.
     */
    protected fun layoutFullscreen() {
        isFullscreen = true
        screenWidth = DisplayUtils.getScreenMaxSide(activity!!)
        videoHeight = DisplayUtils.getScreenMinSide(activity!!)
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layoutParams =
                (RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layOutPortrait(screenWidth, videoHeight)
        // refresh container width and height
        requireView().findViewById<RelativeLayout>(R.id.rlContainer).layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        if (hideFullscreenButton) {
            requireView().findViewById<ImageView>(R.id.ivFullscreen).setVisibility(View.GONE)
        }
    }

    /**
     * Rebuilds the portrait sizes with the same formula as onViewCreated. The player and container
     * are given the fixed videoHeight, and the fullscreen button is made visible again.
     */
    protected fun layoutPortrait() {
        isFullscreen = false
        screenWidth = DisplayUtils.getScreenMinSide(activity!!)
        videoHeight = (screenWidth * 9 / 16 * aspectRatio).toInt()
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layoutParams =
                (RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight))
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layOutPortrait(screenWidth, videoHeight)
        requireView().findViewById<RelativeLayout>(R.id.rlContainer).layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            videoHeight
        )
        requireView().findViewById<ImageView>(R.id.ivFullscreen).setVisibility(View.VISIBLE)
    }

    /**
     * onPause and onResume pause and resume the player, which may be null when the camera was
     * offline or locked.
     */
    override fun onPause() {
        super.onPause()

        if (p2PPlayer != null) {
            p2PPlayer!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()

        if (p2PPlayer != null) {
            p2PPlayer!!.resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pending reconnect callbacks are removed before the player is stopped and released. This
        // keeps a delayed connect from running on a released player.
        handler.removeCallbacksAndMessages(null)

        if (p2PPlayer != null) {
            p2PPlayer!!.stop()
        }

        if (p2PPlayer != null) {
            p2PPlayer!!.release()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
