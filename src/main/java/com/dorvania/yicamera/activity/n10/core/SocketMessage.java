package com.dorvania.yicamera.activity.n10.core;

/**
 * One message queued on a SocketSession; WriteThread writes its content as it is.
 */
public class SocketMessage {
    public final String content;

    public SocketMessage(String content) {
        this.content = content;
    }
}
