/*
 * Receives the answer to the disconnect that reconnectCamera starts. On success or error it waits
 * one second on the fragment's handler and then restarts the camera.
 */
package com.syvolin.yiplayer.ui;

import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

class ReconnectDisconnectCallback implements CameraCommandHelper.OnCommandResponse<String> {
    final SinglePlayerFragment2 fragment;
    /**
     * This is passed on to startCamera unchanged; reconnectCamera creates this callback only with
     * true.
     */
    final boolean reconnect;

    ReconnectDisconnectCallback(SinglePlayerFragment2 fragment, boolean reconnect) {
        this.fragment = fragment;
        this.reconnect = reconnect;
    }

    @Override
    public void onResult(String s) {
        AntsLog.d("SinglePlayerFragment2", "innerReconnectCamera disconnect callback onResult s = " + s);
        fragment.getHandler().postDelayed(new ReconnectOnResultTask(this), 1000);
    }

    @Override
    public void onError(int i) {
        AntsLog.d("SinglePlayerFragment2", "innerReconnectCamera disconnect callback onResult i = " + i);
        fragment.getHandler().postDelayed(new ReconnectOnErrorTask(this), 1000);
    }
}
