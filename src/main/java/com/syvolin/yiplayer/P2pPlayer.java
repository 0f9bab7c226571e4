/*
 * Keeps one live video view fed from a device camera. connect obtains the camera through
 * CameraInterface, registers this object as its listener, initialises any attached view and opens
 * the connection. The camera's callbacks are posted to a main-thread handler, and from there
 * frames reach the view while progress, device info and errors reach the PlayerView listener. The
 * playback methods do nothing until connect has set the camera. release detaches from the camera,
 * drops queued work and frees the view.
 */
package com.syvolin.yiplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.tutk.IOTC.AVFrame;
import com.uber.autodispose.ScopeProvider;

/**
 * One camera's live stream drawn in an AntsVideoPlayer3. The camera is the process's shared one for
 * the device (CameraInterface.createCamera); its callbacks come on the camera's threads and are
 * handed to the PlayerView on the main thread.
 */
public class P2pPlayer implements AntsCameraListener {
    HttpEngine httpEngine;
    Account account;

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whichever camera
     * thread delivered the callback; release empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AntsVideoPlayer3 videoView;
    private AntsCamera antsCamera;
    private PlayerView playerListener;

    public P2pPlayer() {
        // PlayerInjector.playerComponent must already be set when a P2pPlayer is built, because
        // the constructor fills httpEngine and account through it.
        PlayerInjector.playerComponent.injectPlaybackManager(this);
    }

    public AntsCamera getAntsCamera() {
        return antsCamera;
    }

    public void attachView(AntsVideoPlayer3 view) {
        videoView = view;
    }

    public void setPlayerListener(PlayerView listener) {
        playerListener = listener;
    }

    /** Connects to the device's camera; the view decodes in software. */
    public void connect(DeviceStatus device, Context context, ScopeProvider scopeProvider) {
        CameraInterface cameraInterface = PlayerInjector.cameraInterface;
        // The listener is set before connect() below, so the connection's callbacks from the start
        // reach this object.
        antsCamera = cameraInterface.createCamera(cameraInterface.getP2PDevice(device));
        antsCamera.setAntsCameraListener(this);
        // attachView must run before connect for the view to be initialised; a view attached
        // afterwards is not initialised here.
        if (videoView != null) {
            videoView.init(context, false, device.getIp(), null, null);
        }
        antsCamera.connect();
    }

    public void setAudioEnabled(boolean enabled) {
        if (antsCamera != null) {
            antsCamera.setEnableListening(enabled);
        }
    }

    public void start() {
        if (antsCamera != null) {
            antsCamera.startPlay();
        }
    }

    /**
     * Camera and view are resumed independently, so each half is skipped on its own if connect or
     * attachView has not run.
     */
    public void resume() {
        if (antsCamera != null) {
            antsCamera.resumePlay();
        }
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void pause() {
        if (antsCamera != null) {
            antsCamera.pausePlay();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void stop() {
        if (antsCamera != null) {
            antsCamera.stopPlay();
        }
    }

    public void release() {
        if (antsCamera != null) {
            antsCamera.removeAntsCameraListener(this);
        }
        // The camera listener is removed first so no new callbacks are queued. Clearing the
        // handler then drops frames and events still waiting, so none reach the view after it is
        // released below.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.release();
            // With the view and listener nulled, any runnable that still runs finds them null and
            // does nothing.
            videoView = null;
        }
        playerListener = null;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void receiveConnectingProgress(final int percent) {
        post(() -> {
            // Progress goes out as event code 1, with the percentage as its value.
            if (playerListener != null) playerListener.onEvent(1, percent);
        });
    }

    @Override
    public void receiveConnectSuccess() {
        post(() -> {
            // antsCamera is read when the runnable runs on the main thread, not when the callback
            // arrived.
            if (playerListener != null && antsCamera != null) {
                playerListener.onDeviceInfo(antsCamera.getCameraInfo().deviceInfo);
            }
        });
    }

    @Override
    public void receiveP2pTypeInfo(String p2pType, int networkType) {
    }

    @Override
    public void receiveErrorState(final String step, final int state, final int errorCode) {
        post(() -> {
            if (playerListener != null) playerListener.onPlayerError(step, state, errorCode);
        });
    }

    @Override
    public void receivePasswordError(final int state, final int errorCode) {
        post(() -> {
            // A password refusal is reported as a player error whose step is "password", carrying
            // the camera's state and error code.
            if (playerListener != null) playerListener.onPlayerError("password", state, errorCode);
        });
    }

    @Override
    public void receiveSendIOError(int ioType, int errorCode) {
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
    }

    @Override
    public void receiveVideoFrameData(final AVFrame avFrame) {
        post(() -> {
            // The received frame is handed first to the view for drawing and then to the listener.
            if (videoView != null) videoView.addAvFrame(avFrame);
            if (playerListener != null) playerListener.onFrame(avFrame);
        });
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {
    }

    @Override
    public void receiveStopSpeakingStatus(int mode) {
    }
}
