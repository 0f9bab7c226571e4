package com.dorvania.yicamera.bean;

/**
 * The cloud's answer to a bind-key query during pairing: code 1 bound (uid is the camera's),
 * 0 still waiting (retryDelay is the server's wish for the next poll, in seconds), -1 server
 * error, -2 bind key not found, -3 bind key expired.
 */
public class BindKeyResult {
    public int code;
    public String uid;
    public int retryDelay;

    @Override
    public String toString() {
        return "BindKeyResult{code=" + code + ", uid=" + uid + ", retryDelay=" + retryDelay + "}";
    }
}
