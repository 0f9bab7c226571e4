package com.dorvania.yicamera.network.request;

import com.dorvania.yicamera.network.WarnModeRequester;

/**
 * The requesters of the app's cloud requests, by kind.
 */
public class RequestFactory {
    /** remote: for a device reached through another account. */
    public static WarnModeRequester getWarnModeRequester(boolean remote) {
        return WarnModeRequester.getInstance(remote);
    }
}
