/*
 * Holds a host and port, and starts a new background connect attempt on each connect call. The
 * result comes back only through the given listener.
 */
package com.dorvania.yicamera.activity.n10.core;

public class SocketConnector {
    private String host;
    private int port;

    public SocketConnector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void connect(ConnectionListener callback) {
        SocketConnectThread connectThread = new SocketConnectThread(host, port, callback);
        connectThread.start();
    }
}
