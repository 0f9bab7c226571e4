package com.dorvania.yicamera.network;

/**
 * The answer of an API client's request in the form the settings page passes it (AccountApi's
 * push and Weixin requests): the same callback as YiResponseCallback, the server's JSON reply or a
 * failure with its code and message, on the main thread.
 */
public interface JsonResponseCallback extends YiResponseCallback {
}
