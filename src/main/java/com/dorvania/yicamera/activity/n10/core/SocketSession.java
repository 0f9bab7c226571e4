/*
 * Owns one connected socket, the three worker threads that serve it, and a queue of outgoing
 * messages. Worker threads report through the SessionListener methods, which post numbered
 * Messages to a main-looper Handler. handleMessage then forwards each report to the listener on
 * the main thread. Callers add messages with enqueue, and the writer thread removes them with
 * takeMessage under the same lock. An error report also calls release, which stops every thread,
 * clears the queue and drops the listener.
 */
package com.dorvania.yicamera.activity.n10.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.Socket;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SocketSession implements SessionListener, Handler.Callback {

    private ReadThread readThread;
    private WriteThread writeThread;
    private HeartbeatThread heartbeatThread;
    /**
     * Bound to the main looper, so handleMessage and every listener call run on the main thread,
     * whichever thread posted the report.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private final SocketInfo info;
    private final LinkedList<SocketMessage> queue;
    private final ReentrantLock lock;
    private final Condition condition;
    private ConnectionListener callback;

    public SocketSession(Socket socket) {
        info = new SocketInfo(socket);
        queue = new LinkedList<>();
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    // Message codes: 0 connected, 1 error, 2 message sent, 3 data received
    @Override
    public void onSessionError(SocketSession session, Exception e) {
        Message.obtain(handler, 1, e).sendToTarget();
    }

    @Override
    public void onSessionConnected(SocketSession session) {
        Message.obtain(handler, 0).sendToTarget();
    }

    @Override
    public void onMessageSent(SocketSession session, SocketMessage message) {
        Message.obtain(handler, 2, message).sendToTarget();
    }

    @Override
    public void onDataReceived(SocketSession session, byte[] data) {
        Message.obtain(handler, 3, data).sendToTarget();
    }

    /**
     * Blocks while the queue is empty and waits on the condition until enqueue signals. It returns
     * messages in the order they were added. An interrupt while waiting throws
     * InterruptedException, which ends the writer's loop.
     */
    public SocketMessage takeMessage() throws InterruptedException {
        lock.lock();
        try {
            while (queue.isEmpty()) {
                condition.await();
            }
            return queue.poll();
        } finally {
            lock.unlock();
        }
    }

    public void enqueue(SocketMessage message) {
        lock.lock();
        queue.add(message);
        // Wakes the waiting writer thread so it can take the new message.
        condition.signalAll();
        lock.unlock();
    }

    public SocketInfo getInfo() {
        return info;
    }

    /**
     * Must run only after setCallback, so that no early report is lost. All three threads share
     * this session and its socket.
     */
    public void start() {
        writeThread = new WriteThread(this);
        readThread = new ReadThread(this);
        heartbeatThread = new HeartbeatThread(this);
        writeThread.start();
        readThread.start();
        heartbeatThread.start();
    }

    /**
     * Stops each thread through stopLoop, so blocked sleeps and queue waits end at once. Pending
     * messages are discarded, and later reports are no longer forwarded because the listener is
     * cleared.
     */
    public void release() {
        Log.d("SocketSession", "socket session release...");
        if (writeThread != null) {
            writeThread.stopLoop();
            writeThread = null;
        }
        if (readThread != null) {
            readThread.stopLoop();
            readThread = null;
        }
        if (heartbeatThread != null) {
            heartbeatThread.stopLoop();
            heartbeatThread = null;
        }

        if (queue != null) {
            lock.lock();
            try {
                queue.clear();
            } finally {
                lock.unlock();
            }
        }
        clearCallback();
    }

    public void clearCallback() {
        callback = null;
    }

    public void setCallback(ConnectionListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 0:
                if (callback != null) {
                    callback.onSessionConnected(this);
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onSessionError(this, (Exception) msg.obj);
                }
                release();
                break;
            case 2:
                if (callback != null) {
                    callback.onMessageSent(this, (SocketMessage) msg.obj);
                }
                break;
            case 3:
                if (callback != null) {
                    callback.onDataReceived(this, (byte[]) msg.obj);
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
