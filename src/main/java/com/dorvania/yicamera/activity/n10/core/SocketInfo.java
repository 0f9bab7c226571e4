/*
 * Pairs a socket with its peer's address text. The socket must already be connected, because
 * getInetAddress returns null otherwise.
 */
package com.dorvania.yicamera.activity.n10.core;

import java.net.Socket;

public class SocketInfo {
    public Socket socket;
    public String ip;

    public SocketInfo(Socket socket) {
        this.socket = socket;
        ip = socket.getInetAddress().getHostAddress();
        socket.getPort();
    }
}
