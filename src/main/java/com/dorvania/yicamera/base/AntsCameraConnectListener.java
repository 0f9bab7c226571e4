/*
 * Gives each AntsCameraListener call declared here an empty body, so a subclass overrides only the
 * connection events it needs and every other call, frames and errors included, is ignored.
 */
package com.dorvania.yicamera.base;

import com.syvolin.camera.sdk.AntsCameraListener;
import com.tutk.IOTC.AVFrame;

/**
 * An AntsCameraListener that does nothing: a screen that only follows the connection overrides
 * the calls it needs (the pairing result screen: receiveConnectingProgress).
 */
public class AntsCameraConnectListener implements AntsCameraListener {
    /**
     * Progress is dropped unless a subclass overrides this, as the pairing result screen does.
     */
    @Override
    public void receiveConnectingProgress(int percent) {
    }

    @Override
    public void receiveConnectSuccess() {
    }

    @Override
    public void receiveP2pTypeInfo(String p2pType, int networkType) {
    }

    /**
     * Errors are ignored here, so a subclass that must react to a failed connection has to
     * override this too.
     */
    @Override
    public void receiveErrorState(String step, int state, int errorCode) {
    }

    @Override
    public void receivePasswordError(int state, int errorCode) {
    }

    @Override
    public void receiveSendIOError(int ioType, int errorCode) {
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
    }

    /**
     * Video and audio frames are thrown away, so a listener that only follows the connection never
     * handles media.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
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
