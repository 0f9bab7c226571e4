package com.dorvania.yicamera.base;

import com.syvolin.cloud.analytics.CloudConfig;

/**
 * What the main screen needs running before it shows: the cloud module learns which app it runs
 * in, and the screens of the app are tracked from then on (AppActivityManager).
 */
public class AppBootstrap {

    public static void init() {
        CloudConfig.PARAMS.start();
        AppActivityManager.getInstance();
    }
}
