package com.syvolin.base.prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * TEMP shared (owned by part "image"): only what the cloud video screen calls. Dropped at merge
 * for the owner's class.
 */
public class TimeUtils {

    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(millis));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static int getDaysBetween(long from, long to) {
        return (int) ((to - from) / (24L * 60 * 60 * 1000));
    }
}
