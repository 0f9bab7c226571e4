/*
 * Probes a connected socket every two seconds by sending one byte of urgent data. It needs no
 * stream of its own, so stream opening does nothing. If the send throws an IOException, the shared
 * loop reports a session error.
 */
package com.dorvania.yicamera.activity.n10.core;

import android.util.Log;

import java.io.IOException;

public class HeartbeatThread extends SocketLoopThread {

    public HeartbeatThread(SocketSession session) {
        super(session);
    }

    @Override
    protected void processOnce() throws InterruptedException, IOException {
        // On a broken connection this send throws an IOException, which the base loop turns into a
        // session error and then ends this thread.
        session.getInfo().socket.sendUrgentData(0xFF);
        Thread.sleep(2000);
        Log.d("ConnectivityCheckThread", String.format("Peer ip: %s heart beat", session.getInfo().ip));
    }

    @Override
    protected void openStream() throws IOException, InterruptedException {

    }

}
