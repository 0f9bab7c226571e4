/*
 * Reads whatever bytes have arrived on the session's socket and hands each batch to the session,
 * which passes it on to the main thread. It polls available() instead of blocking in read(), so
 * the thread wakes at least every 100 ms.
 */
package com.dorvania.yicamera.activity.n10.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ReadThread extends SocketLoopThread {

    private InputStream inputStream;

    public ReadThread(SocketSession session) {
        super(session);
    }

    @Override
    protected void openStream() throws IOException {
        inputStream = session.getInfo().socket.getInputStream();
    }

    @Override
    protected void closeResources() throws IOException {
        super.closeResources();
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }

    @Override
    protected void processOnce() throws IOException, InterruptedException {
        // Sleeping when nothing has arrived lets stopLoop's interrupt end the loop with an
        // InterruptedException. A blocking read would not wake up that way.
        if (inputStream.available() == 0) {
            Thread.sleep(100);
            return;
        }
        // The buffer is sized to the bytes already waiting; for example, 12 waiting bytes give a
        // 12-byte array.
        byte[] data = new byte[inputStream.available()];
        int count = inputStream.read(data);
        Log.d("ReadThread", " read byte count: " + count);
        // A count of -1 means end of stream, so no data is passed on for that pass.
        if (count != -1) {
            session.onDataReceived(session, data);
        }
    }

}
