// TEMP shared (part "services"): a minimal stand-in for com.syvolin.base.prefs.TimeUtils, which part
// "image" owns; only what the services screens call. The lead drops this file at merge.
package com.syvolin.base.prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    public static String formatRange(long start, long end) {
        return formatDate(start) + " - " + formatDate(end);
    }

    public static boolean isSameDay(long a, long b) {
        return formatDate(a).equals(formatDate(b));
    }

    public static int daysBetween(long from, long to) {
        return (int) ((dayStart(to) - dayStart(from)) / (24L * 60 * 60 * 1000));
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
