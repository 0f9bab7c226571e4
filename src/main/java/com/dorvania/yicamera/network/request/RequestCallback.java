package com.dorvania.yicamera.network.request;

import com.dorvania.yicamera.network.ResultCallback;

/**
 * The result of a request, under the name the account screens use: the same callback as
 * network.ResultCallback (onSuccess with the server's code, onFailure with the code and details).
 */
public abstract class RequestCallback<T> extends ResultCallback<T> {
}
