/*
 * Holds one calendar day as a year, a 0-based month and a day of the month, and compares days by
 * value. The from methods read those fields from a moment in the default time zone, and getDate
 * turns them back into that day's local midnight, which both formatters use. equals and hashCode
 * compare the three fields, so two instances for the same day match as set members.
 */
package com.syvolin.base.view.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One day of the calendar, in the phone's time zone. The month is 0-based, as Calendar.MONTH.
 */
public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    /**
     * No range is checked here. A field out of range is stored as given, and only getDate's
     * lenient Calendar rolls it over.
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Date date) {
        // A null date gives null, so passing a null Date to a bound setter clears that bound.
        return date == null ? null : from(date.getTime());
    }

    public static CalendarDay from(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * The start of the day (local midnight).
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time of day, so the result is midnight and not the current time.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * yyyyMMdd, e.g. "20261215".
     */
    public String toDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(getDate());
    }

    /**
     * The day as the title bar shows it: yyyy-MM-dd for a member (vip), MM/dd/yyyy otherwise.
     */
    public String toDisplayString(boolean vip) {
        return new SimpleDateFormat(vip ? "yyyy-MM-dd" : "MM/dd/yyyy", Locale.getDefault()).format(getDate());
    }

    public boolean isBefore(CalendarDay other) {
        return compare(other) < 0;
    }

    public boolean isAfter(CalendarDay other) {
        return compare(other) > 0;
    }

    private int compare(CalendarDay other) {
        // Orders by year, then month, then day. For example, (2026, 0, 31) against (2026, 1, 1)
        // compares months 0 and 1, gives -1, and isBefore is true. A null argument throws
        // NullPointerException.
        if (year != other.year) {
            return Integer.compare(year, other.year);
        }
        if (month != other.month) {
            return Integer.compare(month, other.month);
        }
        return Integer.compare(day, other.day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Example: (2026, 11, 15) gives (24312 + 11) * 32 + 15 = 778351. In-range months stay
        // below 12 and days below 32, so different valid days never share a hash.
        return (year * 12 + month) * 32 + day;
    }

    @Override
    public String toString() {
        // Adds 1 to the month so the text reads 1 to 12.
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
