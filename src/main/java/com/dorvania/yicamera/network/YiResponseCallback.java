package com.dorvania.yicamera.network;

import org.json.JSONObject;

/**
 * The answer of an API client's request (AccountApi, StoreApi), on the main thread: the server's
 * JSON reply, or a failure with its code and message.
 */
public interface YiResponseCallback {
    void onSuccess(int requestCmd, JSONObject jsonObject);

    void onFailure(int requestCmd, String errorMessage);
}
