package com.syvolin.camera.sdk;

import com.tutk.IOTC.AVFrame;

/**
 * Told what happens on a camera's connection and stream. AntsCamera calls every method on the main
 * thread.
 */
public interface AntsCameraListener {
    /**
     * Connecting has reached this percentage: 25 when the session is open, 50 when the camera
     * gave its nonce, 100 when logged in.
     */
    void receiveConnectingProgress(int percent);

    void receiveConnectSuccess();

    /**
     * @param p2pType     how the session reaches the camera, such as "LAN", "P2P" or "Relay"
     * @param networkType the phone's network, a ConnectivityManager.TYPE_* value or -1 for none
     */
    void receiveP2pTypeInfo(String p2pType, int networkType);

    /**
     * Connecting failed.
     *
     * @param step      the P2P library that failed, as getCameraTypeDes() names it
     * @param state     the connecting percentage reached
     * @param errorCode the library's error code
     */
    void receiveErrorState(String step, int state, int errorCode);

    /**
     * The camera refused the password; the connection is closed.
     *
     * @param state     the connecting percentage reached
     * @param errorCode the refusal's error code
     */
    void receivePasswordError(int state, int errorCode);

    /**
     * A request could not be sent.
     */
    void receiveSendIOError(int ioType, int errorCode);

    /**
     * The first video frame of a stream, or one whose live flag or size differs from the frame
     * before; receiveVideoFrameData follows for the same frame.
     */
    void receiveVideoInfoChanged(AVFrame avFrame);

    void receiveVideoFrameData(AVFrame avFrame);

    void receiveAudioFrameData(AVFrame avFrame);

    /**
     * Whether talking to the camera has started.
     */
    void receiveSpeakEnableInfo(boolean enable);

    /**
     * Talking has stopped; mode is the mode startSpeaking was given.
     */
    void receiveStopSpeakingStatus(int mode);
}
