/*
 * Plays one camera's cloud recording inside a slot of the multi-camera view. newInstance puts uid,
 * playTime and layoutId into the arguments, and onCreate injects the fields and reads those values
 * back. onViewCreated shows or hides the pincode cover from the device's lock state. It then asks
 * CloudRepository for a playlist URL covering the chosen span and starts the IjkVideoView on the
 * main thread. The request is bound to the fragment's scope. The video view pauses, resumes and is
 * released along with the fragment.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * One camera's cloud recordings in a slot (layoutId, its container) of the multi-camera view: it
 * plays the cloud's HLS playlist of the stretch from playTime (ms; 0 plays the last day) to now. A
 * camera locked by its pincode stays covered until its slot is unlocked (hideCoverIfMatch).
 */
class CloudVideoFragment2 : BaseFragment() {
    @Inject
    lateinit var deviceManager: DeviceManager
    @Inject
    lateinit var account: Account
    @Inject
    lateinit var builderProvider: BuilderProvider

    private var uid: String? = null
    private var layoutId = 0
    private var playTime = 0L
    private var videoView: IjkVideoView? = null
    private var cover: View? = null

    companion object {
        private const val TAG = "CloudVideoFragment2"
        /**
         * One day in milliseconds, 86,400,000; it is the span played back when no playTime is
         * given.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L

        @JvmStatic
        fun newInstance(uid: String, isMulti: Boolean, playTime: Long, layoutId: Int): CloudVideoFragment2 {
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putBoolean("isMulti", isMulti)
            bundle.putLong("playTime", playTime)
            bundle.putInt("layoutId", layoutId)
            val fragment = CloudVideoFragment2()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerInjector.playerComponent.injectCloudVideoFragment2(this)
        uid = arguments?.getString("uid")
        // Missing arguments fall back to 0: a playTime of 0 makes onViewCreated play the last day,
        // and a layoutId of 0 matches slot 0.
        playTime = arguments?.getLong("playTime") ?: 0L
        layoutId = arguments?.getInt("layoutId") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cloud_video2, container, false)
        videoView = view.findViewById(R.id.cloudVideoView)
        cover = view.findViewById(R.id.pincode_rl)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a uid nothing is requested, and the cover keeps its inflated visibility.
        val uid = this.uid ?: return
        val device = deviceManager.findDevice(uid)
        // A device that cannot be found counts as unlocked, so its cover is hidden.
        cover?.visibility = if (device != null && device.isLocked) View.VISIBLE else View.GONE
        val end = System.currentTimeMillis()
        // Example: with no playTime and now at 100,000,000 ms, start is 13,600,000 ms, and the
        // repository receives 13,600 and 100,000 seconds.
        val start = if (playTime > 0) playTime else end - DAY_MS
        // Both ends are divided down to whole seconds. observeOn moves the result to the main
        // thread before the view is touched, and the AutoDispose scope stops delivery once the
        // fragment's scope ends.
        CloudRepository.getInstance().fetchVideoUrl(0, uid, start / 1000L, end / 1000L, device?.firmwareVersion ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<String?>(scopeProvider))
                .subscribe({ url ->
                    if (!TextUtils.isEmpty(url)) {
                        // A null or empty URL leaves the view idle, and a failed request is only
                        // logged.
                        videoView?.setVideoPath(url)
                        videoView?.start()
                    }
                }, { AppLogger.error(TAG, "no cloud video of $uid: $it") })
    }

    /** Uncovers the video when the slot unlocked is this one's. */
    fun hideCoverIfMatch(index: Int) {
        // layoutId is the slot index given to newInstance, so an unlock of any other slot leaves
        // this cover in place.
        if (index == layoutId) {
            cover?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        videoView?.resumePlay()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player along with the view; onCreateView makes a new one if the view is
        // recreated.
        videoView?.release(true)
    }
}
