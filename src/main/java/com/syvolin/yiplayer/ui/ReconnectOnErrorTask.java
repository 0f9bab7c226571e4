/*
 * Runs one second after a failed disconnect. It clears the reconnecting flag so later reconnects
 * can start, then restarts the camera.
 */
package com.syvolin.yiplayer.ui;

class ReconnectOnErrorTask implements Runnable {
    final ReconnectDisconnectCallback owner;

    ReconnectOnErrorTask(ReconnectDisconnectCallback reconnectDisconnectCallback) {
        this.owner = reconnectDisconnectCallback;
    }

    @Override
    public void run() {
        owner.fragment.reconnecting = false;
        owner.fragment.startCamera(owner.reconnect);
    }
}
