package com.syvolin.babycam.calendar

import java.util.Calendar
import java.util.Date

/**
 * One day of the diary calendar; date is its start (00:00) in the phone's time zone.
 */
class CalendarDay private constructor(val date: Date) {
    companion object {
        @JvmStatic
        fun today(): CalendarDay {
            return from(System.currentTimeMillis())
        }

        @JvmStatic
        fun from(millis: Long): CalendarDay {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = millis
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return CalendarDay(calendar.time)
        }
    }
}
