/*
 * Runs one second after a successful disconnect. It clears the reconnecting flag, which unblocks
 * further reconnects, then restarts the camera.
 */
package com.syvolin.yiplayer.ui;

class ReconnectOnResultTask implements Runnable {
    final ReconnectDisconnectCallback owner;

    ReconnectOnResultTask(ReconnectDisconnectCallback reconnectDisconnectCallback) {
        this.owner = reconnectDisconnectCallback;
    }

    @Override
    public void run() {
        owner.fragment.reconnecting = false;
        owner.fragment.startCamera(owner.reconnect);
    }
}
