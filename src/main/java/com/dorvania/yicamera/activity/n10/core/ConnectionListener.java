/*
 * Adds a connect-failure report to the callbacks that a session's owner receives.
 */
package com.dorvania.yicamera.activity.n10.core;

public interface ConnectionListener extends SessionListener {
    void onConnectFailed(Exception e);
}
