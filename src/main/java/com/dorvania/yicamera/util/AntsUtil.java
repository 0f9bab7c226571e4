package com.dorvania.yicamera.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Small helpers of the app's screens.
 */
public class AntsUtil {

    private AntsUtil() {
    }

    /**
     * A camera's uid as a label shows it, upper-cased: whole when full, else its last four
     * characters (a camera with no name of its own is labelled "Camera " plus these). An empty uid
     * gives an empty text.
     */
    public static String formatUid(String uid, boolean full) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        String shown = full || uid.length() <= 4 ? uid : uid.substring(uid.length() - 4);
        return shown.toUpperCase(Locale.US);
    }
}
