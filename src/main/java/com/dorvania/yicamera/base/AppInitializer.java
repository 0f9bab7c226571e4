package com.dorvania.yicamera.base;

import android.content.Context;

/**
 * App-wide setup that runs once per process, after the user and region are loaded. A second call
 * does nothing.
 */
public class AppInitializer {
    private static Context appContext;

    public static synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
    }

    /** init with the running application. */
    public static void init() {
        init(com.syvolin.base.BaseApplication.getInstance());
    }
}
