/*
 * Callback delivering a typed result on success and nothing on failure.
 */
package com.syvolin.cloud.newCloud.util;

public interface ResultCallback<T> {

    void onSuccess( T data);

    void onFailure();
}
