/*
 * Formats millisecond timestamps and finds the start of the current day, both in the phone's
 * default time zone.
 */
package com.dorvania.yicamera.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The device list's time texts (a camera's offline time).
 */
public final class DateUtil {
    private DateUtil() {
    }

    public static String formatToHourMinute(long timeMs) {
        // A new formatter on each call, so no SimpleDateFormat state is shared between callers;
        // five past two in the afternoon gives "14:05".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }

    public static String formatToYearMonthDayHourMinute(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }

    /** Today at 00:00, in ms. */
    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Zeroing the hour, minute, second and millisecond of now leaves today's local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
