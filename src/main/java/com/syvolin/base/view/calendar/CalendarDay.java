package com.syvolin.base.view.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * TEMP shared (owned by part "image"): only what the cloud video screen calls. Dropped at merge
 * for the owner's class.
 */
public class CalendarDay {
    private final Calendar calendar = Calendar.getInstance();

    public static CalendarDay from(Date date) {
        CalendarDay day = new CalendarDay();
        day.calendar.setTime(date);
        return day;
    }

    public Date getDate() {
        return calendar.getTime();
    }
}
