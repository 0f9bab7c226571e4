/*
 * Callbacks for one socket session's lifecycle: connected, error, outgoing message written, and
 * incoming bytes read. Each call carries the session it came from.
 */
package com.dorvania.yicamera.activity.n10.core;

public interface SessionListener {
    void onSessionError(SocketSession session, Exception e);

    void onSessionConnected(SocketSession session);

    void onMessageSent(SocketSession session, SocketMessage message);

    void onDataReceived(SocketSession session, byte[] data);
}
