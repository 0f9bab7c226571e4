package com.dorvania.yicamera.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.dorvania.yicamera.config.RegionFlags;
import com.syvolin.base.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting that follows the user's locale and 12/24-hour setting.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Date and time of day of a millisecond timestamp, in the user's date format and clock, e.g.
     * "3/14/2024 9:05 PM" or "14/03/2024 21:05".
     */
    public static String formatTime(long timeMillis, Context context) {
        Date date = new Date(timeMillis);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Takes an "HH:mm" text and returns it unchanged on a 24-hour clock, or as "h:mm AM/PM" on a
     * 12-hour clock ("13:30" becomes "1:30 PM"). Text that is not "HH:mm" is returned unchanged.
     */
    public static String formatTimeText(String time) {
        if (DateFormat.is24HourFormat(BaseApplication.getInstance())) {
            return time;
        }
        try {
            Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
            return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * "today" or "yesterday" when the album time text ("yyyy/MM/dd HH:mm", or "dd/MM/yyyy HH:mm"
     * where RegionFlags.euEnabled is set) falls on that day, else an empty text.
     */
    public static String getRelativeDayLabel(String today, String yesterday, String time) {
        if (time == null) {
            return "";
        }
        String pattern = RegionFlags.euEnabled ? "dd/MM/yyyy" : "yyyy/MM/dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        long now = System.currentTimeMillis();
        if (time.startsWith(format.format(new Date(now)))) {
            return today;
        }
        if (time.startsWith(format.format(new Date(now - 24L * 60 * 60 * 1000)))) {
            return yesterday;
        }
        return "";
    }

    /**
     * timeMillis as the album time text that getRelativeDayLabel reads.
     */
    public static String convertTime(long timeMillis) {
        String pattern = RegionFlags.euEnabled ? "dd/MM/yyyy HH:mm" : "yyyy/MM/dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /**
     * The start (00:00, local time) of the day that timeMillis falls on.
     */
    public static long getDayStartTime(long timeMillis) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The start (00:00, local time) of today.
     */
    public static long getTodayStartTime() {
        return getDayStartTime(System.currentTimeMillis());
    }

    /**
     * A file name stem for something saved at timeMillis: "yyyyMMdd_HHmmss", local time.
     */
    public static String formatFileTime(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(timeMillis));
    }
    /**
     * Today as yyyyMMdd; callers append "000000" or "235959" for parseMillis.
     */
    public static String getTodayString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * A yyyyMMddHHmmss text as local-time milliseconds, 0 if it does not parse.
     */
    public static long parseMillis(String text) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A yyyyMMdd day text as the date of its midnight, or null if it does not parse.
     */
    public static Date parseDate(String day) {
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The day after (next, but never past today) or before the given day, as yyyyMMdd.
     */
    public static String getAdjacentDay(boolean next, com.syvolin.base.view.calendar.CalendarDay day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(day.getDate());
        calendar.add(java.util.Calendar.DAY_OF_MONTH, next ? 1 : -1);
        String adjacent = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
        return next && adjacent.compareTo(getTodayString()) > 0 ? getTodayString() : adjacent;
    }

    /**
     * The day of timeMillis as "yyMMdd" (6 characters), the date part of a power schedule's time.
     */
    public static String formatDate(long timeMillis) {
        return new java.text.SimpleDateFormat("yyMMdd", java.util.Locale.US).format(new Date(timeMillis));
    }

    /**
     * An hour of the day (0 to 24) as "HH:00", e.g. 8 gives "08:00".
     */
    public static String formatHour(int hour) {
        return String.format(java.util.Locale.US, "%02d:00", hour);
    }

    /** Today's date, yyyy-MM-dd (the day a banner window was last shown). */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * A banner window is shown when now is inside its time (an unset end has no limit) and it was
     * not shown today yet.
     */
    public static boolean isBannerValid(com.syvolin.cloud.newCloud.bean.BannerDetailInfo.BannerDetailBean bean) {
        if (bean == null) return false;
        long now = System.currentTimeMillis();
        if (now < bean.getStartTime() || (bean.getEndTime() > 0 && now > bean.getEndTime())) return false;
        String shown = com.syvolin.base.prefs.PreferenceHelper.getInstance().getString("banner_window_is_today", "");
        return !getCurrentDate().equals(shown);
    }

    // The live-view screen's times. A camera that does not keep daylight saving (dst false)
    // runs behind the phone by the saving while the phone's zone is in it.
    private static long dstShift(long timeMillis, boolean dst) {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        return !dst && zone.inDaylightTime(new Date(timeMillis)) ? zone.getDSTSavings() : 0;
    }

    /** A phone time as the camera's clock shows it. */
    public static long toDeviceTime(long timeMillis, boolean dst) {
        return timeMillis - dstShift(timeMillis, dst);
    }

    /** A time of the camera's clock as a phone time (where the player seeks to). */
    public static long toPlayTime(long timeMillis, boolean dst) {
        return timeMillis + dstShift(timeMillis, dst);
    }

    /** An event time the camera reports, as a phone time. */
    public static long adjustTime(long timeMillis, boolean dst) {
        return toPlayTime(timeMillis, dst);
    }

    /** The phone zone's offset from UTC in hours, with the daylight saving when dst. */
    public static int getUtcOffsetHour(boolean dst) {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int offset = dst ? zone.getOffset(System.currentTimeMillis()) : zone.getRawOffset();
        return offset / 3600000;
    }

    /** Whole days between two times, in either order. */
    public static long daysBetween(long from, long to) {
        return Math.abs(to - from) / (24L * 3600 * 1000);
    }

    /** "mm:ss", or "h:mm:ss" from an hour on, of a duration in milliseconds. */
    public static String formatDuration(long durationMillis) {
        long seconds = durationMillis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Today as "yyyyMMdd". */
    public static String getDateString() {
        return new java.text.SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** "HH:mm:ss" of a time (the player's seek bar). */
    public static String formatTime(long timeMillis) {
        return new java.text.SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A time in milliseconds as the notifications show it: yyyy-MM-dd HH:mm:ss. */
    public static String formatTimestamp(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A time zone's display name with its UTC offset, e.g. "UTC+08:00,China Standard Time". */
    public static String getTimeZoneName(String timeZoneId) {
        java.util.TimeZone zone = java.util.TimeZone.getTimeZone(timeZoneId);
        int minutes = zone.getRawOffset() / 60000;
        return String.format(Locale.US, "UTC%s%02d:%02d,%s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
                Math.abs(minutes) % 60, zone.getDisplayName(Locale.getDefault()));
    }
}
