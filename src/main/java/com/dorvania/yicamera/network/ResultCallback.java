package com.dorvania.yicamera.network;

import android.os.Bundle;

/**
 * Result of a request made for a caller. Both methods receive a code: the server's result code,
 * or whatever the request reports in its place.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(int code, T data);

    /**
     * extra carries details of the failure, such as the server's error text, and may be null.
     */
    public abstract void onFailure(int code, Bundle extra);
}
