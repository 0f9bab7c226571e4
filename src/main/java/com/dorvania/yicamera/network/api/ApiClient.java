package com.dorvania.yicamera.network.api;

import com.dorvania.yicamera.network.WarnModeRequester;

/**
 * Entry to the app's cloud requesters.
 */
public class ApiClient {
    public static WarnModeRequester getWarnModeRequester(boolean remote) {
        return WarnModeRequester.getInstance(remote);
    }
}
