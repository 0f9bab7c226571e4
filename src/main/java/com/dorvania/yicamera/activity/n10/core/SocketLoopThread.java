/*
 * Base loop shared by the reader, writer and heartbeat threads. Each thread waits until the socket
 * is connected, opens its stream, and calls processOnce until stopped. An IOException becomes a
 * session error. Whatever way the loop ends, closeResources closes the socket, and all three
 * threads use that same socket.
 */
package com.dorvania.yicamera.activity.n10.core;

import android.util.Log;

import java.io.IOException;

public abstract class SocketLoopThread extends Thread {

    protected SocketSession session;
    protected boolean running;

    public SocketLoopThread(SocketSession session) {
        this.session = session;
    }

    protected void closeResources() throws IOException {
        Log.d(this.getClass().getSimpleName(), "release");
        if (session != null
                && session.getInfo() != null) {
            session.getInfo().socket.close();
            session = null;
        }
    }

    /**
     * Clearing the flag ends the loop after the current pass. The interrupt wakes a thread blocked
     * in sleep or in the writer's queue wait right away.
     */
    protected void stopLoop() {
        running = false;
        interrupt();
    }

    protected abstract void openStream() throws IOException, InterruptedException;

    protected abstract void processOnce() throws InterruptedException, IOException;

    @Override
    public void run() {
        super.run();
        try {
            if (session == null
                    || session.getInfo() == null) {
                return;
            }
            running = true;
            // Polls every 100 ms until the socket reports it is connected, and only then opens the
            // stream.
            while (!session.getInfo().socket.isConnected()) {
                Thread.sleep(100);
            }
            openStream();
            while (running) {
                processOnce();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The session is still set here, because closeResources clears it only in the finally
            // block below.
            session.onSessionError(session, e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every exit path, including an interrupt or an early error. It closes the
                // shared socket, so the other threads on this session then fail on their next use
                // of it.
                closeResources();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
