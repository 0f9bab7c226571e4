/*
 * Shows the doorbell's live feed through a P2pPlayer and runs the talk channel through that
 * player's camera. onViewCreated injects the device list, finds the device and binds the player to
 * the videoPlayer view with a listener that passes only device info onward. It then connects and
 * starts playback. A talking flag records whether startSpeaking was sent and decides what
 * startTalk and toggleTalk do. onDestroyView ends the talk, then stops and releases the player.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.yiplayer.P2pPlayer;
import com.syvolin.yiplayer.PlayerInjector;
import com.syvolin.yiplayer.PlayerView;
import com.syvolin.yiplayer.R;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The doorbell's live picture in the doorbell call (DoorbellTalkActivity), for the device of the
 * "uid" argument, and the talk to the visitor through the doorbell's speaker: startTalk for a
 * press-and-hold talk, toggleTalk for a two-way call. The host learns the doorbell's device info
 * through setOnDeviceInfoListener.
 */
public class DoorbellTalkFragment extends BaseFragment {

    /** Set by DoorbellTalkFragmentMembersInjector. */
    DeviceManager deviceManager;

    /**
     * Created in onViewCreated. The talk methods dereference it and its camera, so they need the
     * view to have been created first.
     */
    private P2pPlayer player;
    /**
     * Set whenever startSpeaking is sent and cleared only by stopTalk; stopRecording on its own
     * leaves it true.
     */
    private boolean talking;
    private OnDeviceInfoListener onDeviceInfoListener;

    public interface OnDeviceInfoListener {
        void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp displayDevice);
    }

    public void setOnDeviceInfoListener(OnDeviceInfoListener listener) {
        onDeviceInfoListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doorbell_talk, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection happens here rather than in onCreate, so deviceManager is usable only from
        // this point on.
        PlayerInjector.playerComponent.injectDoorbellTalkFragment(this);
        // The arguments must carry a "uid"; the device found for it is what connect and the player
        // use.
        DeviceStatus deviceInfo = deviceManager.findDevice(getArguments().getString("uid"));
        player = new P2pPlayer();
        player.attachView(view.findViewById(R.id.videoPlayer));
        // Of all PlayerView events, only device info is passed on, and only when it is not null
        // and a host listener is set.
        player.setPlayerListener(new PlayerView() {
            @Override
            public void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceVersion) {
                if (deviceVersion != null && onDeviceInfoListener != null) {
                    onDeviceInfoListener.onDeviceInfo(deviceVersion);
                }
            }

            @Override
            public void onDeviceName(String devName) {
            }

            @Override
            public void onDeviceId(String devId) {
            }

            @Override
            public void onItemsLoaded(List<SeekBarEvent> events) {
            }

            @Override
            public void onFrame(AVFrame avFrame) {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onMotionClick(View v, MotionEvent event) {
            }

            @Override
            public void onStateChanged(int path) {
            }

            @Override
            public void onEvent(int what, Object object) {
            }

            @Override
            public void onPlayerError(String type, int what, int extra) {
            }

            @Override
            public void onPlayerBound(IMediaPlayer mediaPlayer) {
            }
        });
        // connect comes first because start reaches the camera only once connect has set it.
        player.connect(deviceInfo, getContext(), getScopeProvider());
        player.start();
    }

    public boolean isTalking() {
        return talking;
    }

    /** Talks while the doorbell's own sound is muted (press and hold). */
    public void startTalk() {
        if (!talking) {
            // startTalk sends mode 0 and toggleTalk sends mode 1. A startTalk while already
            // talking does nothing.
            talk(0);
        }
    }

    /** Starts a two-way call, or ends the talk; true while talking. */
    public boolean toggleTalk() {
        if (talking) {
            stopTalk();
        } else {
            talk(1);
        }
        // Example: the first call sends mode 1 and returns true, and the second sends stopSpeaking
        // and returns false.
        return talking;
    }

    private void talk(int mode) {
        // talking becomes true only after startSpeaking returns, so an exception there leaves it
        // false.
        player.getAntsCamera().startSpeaking(mode);
        talking = true;
    }

    /** The phone's voice stops reaching the doorbell. */
    public void stopRecording() {
        player.getAntsCamera().stopSpeaking();
    }

    public void stopTalk() {
        stopRecording();
        talking = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The talk is stopped first, then playback, then the player frees its view. stopTalk sends
        // stopSpeaking here whether or not a talk was running.
        stopTalk();
        player.stop();
        player.release();
    }
}
