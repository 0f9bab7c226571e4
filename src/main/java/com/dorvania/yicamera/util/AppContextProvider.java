package com.dorvania.yicamera.util;

import android.content.Context;

import com.syvolin.base.BaseApplication;

/**
 * The application's context, for code that has no context of its own at hand.
 */
public class AppContextProvider {
    public static Context getContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }
}
