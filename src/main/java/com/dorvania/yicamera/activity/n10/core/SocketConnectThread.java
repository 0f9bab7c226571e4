/*
 * Opens a TCP connection on its own thread so the caller is never blocked. On success it builds a
 * session, attaches the listener, starts the session's worker threads and reports the connection.
 * On failure it reports the exception through onConnectFailed.
 */
package com.dorvania.yicamera.activity.n10.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnectThread extends Thread {

    private String host;
    private int port;
    private ConnectionListener callback;

    public SocketConnectThread(String host, int port, ConnectionListener callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            Socket socket = new Socket();
            // Waits at most 10000 ms for the connection; a timeout or refusal throws an
            // IOException into the catch below.
            socket.connect(socketAddress, 10000);

            SocketSession session = new SocketSession(socket);
            session.setCallback(callback);
            session.start();
            // Runs only after start(), so the listener hears about the connection once the reader,
            // writer and heartbeat threads exist. The report reaches the listener on the main
            // thread.
            session.onSessionConnected(session);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onConnectFailed(e);
                // Clearing the listener here means this thread reports a failure to it at most
                // once.
                callback = null;
            }
        }
    }
}
