package com.dorvania.yicamera.base;

import com.syvolin.base.prefs.PreferenceHelper;

/**
 * Whether the device list's alert button of a camera is on (its alerts are shown on the alert
 * tab); kept per camera, on by default.
 */
public final class AlertHelper {
    private static final String KEY = "DEVICE_ALERT_ON_";

    private AlertHelper() {
    }

    public static boolean isAlertOn(String uid) {
        return PreferenceHelper.getInstance().getBoolean(KEY + uid, true);
    }

    public static void toggleAlert(String uid) {
        PreferenceHelper.getInstance().putBoolean(KEY + uid, !isAlertOn(uid));
    }
}
