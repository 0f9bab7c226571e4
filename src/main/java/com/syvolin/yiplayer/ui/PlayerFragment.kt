/*
 * Surrounds the live-view child fragment with the single camera's controls and listens to the same
 * device camera itself. onCreate injects the fields and finds the device from the uid argument.
 * onViewCreated adds the live fragment on first creation, obtains the camera and wires the
 * buttons. Recording, mute and talk each keep a flag and their button's selected state in step.
 * The two tabs are child fragments added on first use, and they share the activity's
 * PlayerViewModel. Of the camera's callbacks, this class acts only on password refusals and on
 * frames while recording is on.
 */
package com.syvolin.yiplayer.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvania.yicamera.fragment.CheckPasswordDialogFragment
import com.dorvania.yicamera.listener.PasswordCheckListener
import com.dorvania.yicamera.util.FileUtil
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.AntsCameraListener
import com.syvolin.camera.sdk.AntsVideoPlayer3
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.viewmodel.PlayerViewModel
import com.tutk.IOTC.AVFrame
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * The single camera's player screen ([PlayerActivity]): the live view ([SinglePlayerFragment]) with
 * the snapshot, record, mute and talk buttons. A camera that refuses the password asks for it
 * ([CheckPasswordDialogFragment]) and connects again with the one typed. Below it, the SD-card tab
 * ([SdcardFragment]: a day's events) and the playback tab ([PlaybackFragment]: the SD card's and the
 * cloud's recordings), which play through the screen's [PlayerViewModel].
 */
class PlayerFragment : BaseFragment(), View.OnClickListener, AntsCameraListener, PasswordCheckListener {
    @Inject
    lateinit var deviceDataSource: DeviceManager

    @Inject
    lateinit var userDataSource: Account

    @Inject
    lateinit var yiStatistic: BuilderProvider

    /**
     * Password errors arrive on a camera thread, so the dialog is shown through this main-thread
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var device: DeviceStatus? = null
    private var camera: AntsCamera? = null

    /**
     * Volatile because receiveVideoFrameData reads it on the camera's thread while clicks change
     * it on the main thread.
     */
    @Volatile
    private var recording = false
    private var muted = false
    private var talking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // deviceDataSource is used a few lines below, so injection has to happen before that
        // lookup.
        PlayerInjector.playerComponent.injectPlayerFragment(this)
        super.onCreate(savedInstanceState)
        // A missing uid is looked up as an empty string. A device that is not found leaves device
        // null, and onViewCreated and the tab, record and password paths then return early.
        device = deviceDataSource.findDevice(requireArguments().getString("uid", ""))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val device = device ?: return
        // Only on first creation, because after a restore the child fragment manager restores the
        // live fragment itself.
        if (savedInstanceState == null) {
            val live = SinglePlayerFragment()
            live.arguments = Bundle().apply {
                putString("uid", device.uid)
                putBoolean("FROM_DOORBELL", false)
            }
            // commitNow attaches the live fragment synchronously, before the camera and buttons
            // are set up.
            childFragmentManager.beginTransaction().replace(R.id.flPlayer, live).commitNow()
        }
        val cameraInterface = PlayerInjector.cameraInterface
        // The camera is obtained the same way P2pPlayer obtains it, and this fragment registers as
        // a listener on it.
        camera = cameraInterface.createCamera(cameraInterface.getP2PDevice(device)).also { it.setAntsCameraListener(this) }
        for (id in intArrayOf(R.id.ivSnapshot, R.id.ivRecord, R.id.ivMute, R.id.ivTalk, R.id.tvSdcardTab, R.id.tvPlaybackTab)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSnapshot -> snapshot()
            R.id.ivRecord -> setRecording(!recording)
            R.id.ivMute -> setMuted(!muted)
            R.id.ivTalk -> setTalking(!talking)
            R.id.tvSdcardTab -> showTab("SdcardFragment") { SdcardFragment.newInstance(it) }
            // The playback tab gets a copy of all this screen's arguments, while the SD card tab
            // gets only the uid.
            R.id.tvPlaybackTab -> showTab("PlaybackFragment") { PlaybackFragment().apply { arguments = Bundle(this@PlayerFragment.requireArguments()) } }
        }
    }

    /**
     * Shows the tab (created by newTab for the camera's uid the first time), hiding the other. The
     * first tab starts the screen's player on the camera and asks it for the SD card's events.
     */
    private fun showTab(tag: String, newTab: (String) -> Fragment) {
        val device = device ?: return
        val player = ViewModelProviders.of(requireActivity()).get(PlayerViewModel::class.java)
        // Tabs are recognised by their container. An empty list means no tab has been shown yet.
        val tabs = childFragmentManager.fragments.filter { it.id == R.id.flPlayback }
        if (tabs.isEmpty()) {
            // Only for the first tab: playback starts once, for the device's uid, with start time
            // 0.
            player.startPlayback(device.uid, requireContext(), (requireActivity() as BaseActivity).scopeProvider, requireView(), 0L)
        }
        val transaction = childFragmentManager.beginTransaction()
        // Other tabs are hidden rather than removed, so switching back finds them as they were.
        tabs.filter { it.tag != tag }.forEach { transaction.hide(it) }
        val tab = childFragmentManager.findFragmentByTag(tag)
        if (tab == null) transaction.add(R.id.flPlayback, newTab(device.uid), tag) else transaction.show(tab)
        transaction.commitNow()
        // Like startPlayback, this runs only when no tab existed before. It comes after commitNow
        // has attached the new tab.
        if (tabs.isEmpty()) player.loadLast30Days()
    }

    /** Saves the picture shown now to the album folder. */
    private fun snapshot() {
        // Nothing is captured when there is no view or no videoPlayer inside it.
        val videoView = view?.findViewById<AntsVideoPlayer3>(R.id.videoPlayer) ?: return
        videoView.snap { bitmap ->
            if (bitmap == null) {
                Toast.makeText(context, R.string.player_snapshot_failed, Toast.LENGTH_SHORT).show()
                return@snap
            }
            // FileUtil supplies a new .jpg path, and the JPEG is written at quality 100. use
            // closes the stream even if compress throws, and refreshFile runs after the write.
            val path = FileUtil.createFilePath(".jpg")
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            FileUtil.refreshFile(path)
            Toast.makeText(context, R.string.player_snapshot_saved, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setRecording(on: Boolean) {
        val device = device ?: return
        // CameraInterface switches recording first, and the flag then decides whether
        // receiveVideoFrameData passes frames to it.
        PlayerInjector.cameraInterface.setRecordingEnabled(device, on)
        recording = on
        view?.findViewById<ImageView>(R.id.ivRecord)?.isSelected = on
    }

    private fun setMuted(mute: Boolean) {
        val camera = camera ?: return
        // Muting stops listening to the camera's audio, and unmuting starts it again.
        if (mute) camera.stopListening() else camera.startListening()
        muted = mute
        view?.findViewById<ImageView>(R.id.ivMute)?.isSelected = mute
    }

    private fun setTalking(talk: Boolean) {
        val camera = camera ?: return
        if (talk) camera.startSpeaking() else camera.stopSpeaking()
        talking = talk
        view?.findViewById<ImageView>(R.id.ivTalk)?.isSelected = talk
    }

    override fun onCancel(dialog: CheckPasswordDialogFragment) {
        // Cancelling the password prompt closes the whole screen.
        activity?.finish()
    }

    /** Connects again with the typed password. */
    override fun onConfirm(dialog: CheckPasswordDialogFragment, password: String) {
        val camera = camera ?: return
        // The typed password is set before reconnecting, and playback is requested again right
        // after.
        camera.updatePassword(password)
        camera.connect()
        camera.startPlay()
    }

    override fun receivePasswordError(state: Int, errorCode: Int) {
        mainHandler.post {
            // The tag check keeps repeated password errors from stacking dialogs, and isAdded
            // skips a post that runs once the fragment is gone.
            if (isAdded && childFragmentManager.findFragmentByTag("CheckPasswordDialogFragment") == null) {
                CheckPasswordDialogFragment().withListener(this).show(childFragmentManager, "CheckPasswordDialogFragment")
            }
        }
    }

    override fun receiveVideoFrameData(avFrame: AVFrame) {
        // Runs on the camera's thread without posting. Each frame is passed to saveVideoFrame only
        // while recording is on.
        if (recording) PlayerInjector.cameraInterface.saveVideoFrame(avFrame, device)
    }

    override fun receiveConnectingProgress(percent: Int) {}

    override fun receiveConnectSuccess() {}

    override fun receiveP2pTypeInfo(p2pType: String?, networkType: Int) {}

    override fun receiveErrorState(step: String?, state: Int, errorCode: Int) {}

    override fun receiveSendIOError(ioType: Int, errorCode: Int) {}

    override fun receiveVideoInfoChanged(avFrame: AVFrame?) {}

    override fun receiveAudioFrameData(avFrame: AVFrame?) {}

    override fun receiveSpeakEnableInfo(enable: Boolean) {}

    override fun receiveStopSpeakingStatus(mode: Int) {}

    override fun onDestroyView() {
        // Recording and talk are ended before the listener is removed. setRecording(false) also
        // tells CameraInterface to stop recording.
        if (recording) setRecording(false)
        if (talking) camera?.stopSpeaking()
        camera?.removeAntsCameraListener(this)
        super.onDestroyView()
    }
}
