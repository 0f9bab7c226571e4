package com.dorvania.yicamera.network;

import android.os.Bundle;

/**
 * Result of a request made for a caller. Both methods receive a code: the server's result code,
 * or whatever the request reports in its place. Requests report through onSuccess and onFailure;
 * callers override either those or onResult and onError, which they reach by default.
 */
public abstract class ResultCallback<T> {

    public void onSuccess(int code, T data) {
        onResult(code, data);
    }

    /**
     * extra carries details of the failure, such as the server's error text, and may be null.
     */
    public void onFailure(int code, Bundle extra) {
        onError(code, extra);
    }

    public void onResult(int code, T data) {
    }

    public void onError(int code, Bundle extra) {
    }
}
