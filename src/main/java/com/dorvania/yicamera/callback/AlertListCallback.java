package com.dorvania.yicamera.callback;

/**
 * The answer to a query of the stored alerts (a page, or the latest ones): the alerts found, a
 * failure, or word that the stored alerts changed while it ran, so the asker pages again from the
 * start.
 */
public interface AlertListCallback<T> {
    void onUpdate();

    void onSuccess(T result);

    void onFailure();
}
