package com.syvolin.base.prefs;

import com.syvolin.base.view.calendar.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the screens show them, in the phone's time zone. Every time is in
 * milliseconds unless a method says otherwise.
 */
public class TimeUtils {
    /**
     * The zone of the vendor's servers, which expired accounts' data is kept in.
     */
    private static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("GMT+08:00");

    private TimeUtils() {
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * yyyy-MM-dd, e.g. "2026-12-15".
     */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * HH:mm:ss, e.g. "14:30:05".
     */
    public static String formatTime(long millis) {
        return format("HH:mm:ss", millis);
    }

    /**
     * yyyy-MM-dd HH:mm:ss: the date and the time, one space apart.
     */
    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * The title of a day in a list, e.g. "12/15 Tuesday".
     */
    public static String formatDayTitle(long millis) {
        return format("MM/dd EEEE", millis);
    }

    /**
     * "yyyy-MM-dd - yyyy-MM-dd".
     */
    public static String formatRange(long start, long end) {
        return formatDate(start) + " - " + formatDate(end);
    }

    public static CalendarDay toCalendarDay(long millis) {
        return CalendarDay.from(millis);
    }

    /**
     * The time to seek an SD-card recording to for an event time: 0 for no time; moved 3 s
     * earlier when the camera records ahead of its events (preRecord).
     */
    public static long adjustSeekTime(long time, boolean preRecord) {
        if (time <= 0) {
            return 0;
        }
        return preRecord ? time - 3000 : time;
    }

    /**
     * The camera's time (ms) for a phone time: the cameras keep the phone's clock (UTC ms), so it
     * is the same whether the device is locked or not.
     */
    public static long toDeviceTime(long time, boolean locked) {
        return time;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Reads yyyyMMddHHmmss in the phone's zone, e.g. "20261215000000" is that day's midnight; 0
     * when text has another form.
     */
    public static long parseTime(String text) {
        return parse(text, TimeZone.getDefault());
    }

    private static long parse(String text, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(zone);
        format.setLenient(false);
        try {
            return format.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * When a cloud image was taken, from its URL: the file name (the last path segment, before any
     * query) starts with yyyyMMddHHmmss, e.g. ".../20261215143005.jpg?Expires=...". It is read in
     * the phone's zone, or in the servers' zone (GMT+8) for an expired account, as the cloud keeps
     * such accounts' days. 0 when the URL holds no such time.
     */
    public static long parseCreateTime(String url, boolean expired) {
        if (url == null) {
            return 0;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.length() < 14) {
            return 0;
        }
        return parse(name.substring(0, 14), expired ? SERVER_ZONE : TimeZone.getDefault());
    }

    private static long dayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar days from the day of from to the day of to: 0 for the same day, 1 for the next,
     * negative when to is earlier.
     */
    public static int daysBetween(long from, long to) {
        return (int) Math.round((dayStart(to) - dayStart(from)) / 86400000.0);
    }

    /**
     * As daysBetween.
     */
    public static int getDaysBetween(long from, long to) {
        return daysBetween(from, to);
    }

    public static boolean isSameDay(long first, long second) {
        return dayStart(first) == dayStart(second);
    }

    /**
     * The section a time falls in, as the diary list groups its entries: the start (00:00) of
     * its day.
     */
    public static long toHeadId(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The start (00:00) of today, in the phone's time zone.
     */
    public static long getTodayStartTime() {
        return toHeadId(System.currentTimeMillis());
    }

    /** An hour of the day as "HH:00", e.g. 8 gives "08:00". */
    public static String formatHour(int hour) {
        return String.format(java.util.Locale.US, "%02d:00", hour);
    }
}
