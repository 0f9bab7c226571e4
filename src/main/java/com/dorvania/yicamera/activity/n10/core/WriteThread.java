/*
 * Sends queued messages over the session's socket, one per loop pass. It blocks on the session
 * queue until a message is present, writes and flushes it, and then reports it as sent. Stopping
 * the thread while it waits ends the blocking take with an interrupt.
 */
package com.dorvania.yicamera.activity.n10.core;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class WriteThread extends SocketLoopThread {

    private BufferedWriter writer;

    public WriteThread(SocketSession session) {
        super(session);
    }

    @Override
    protected void openStream() throws IOException {
        writer = new BufferedWriter(new OutputStreamWriter(session.getInfo().socket.getOutputStream()));
    }

    @Override
    protected void closeResources() throws IOException {
        super.closeResources();
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    @Override
    protected void processOnce() throws InterruptedException, IOException {
        Log.d("WriteThread", "Try to acquire message  ");
        // Blocks here until enqueue adds a message or stopLoop interrupts the thread.
        SocketMessage message = session.takeMessage();
        Log.d("WriteThread", "Message acquired ");
        writer.write(message.content);
        // Flushing each message pushes it out of the buffer at once, before it is reported as
        // sent.
        writer.flush();
        session.onMessageSent(session, message);
    }

}
