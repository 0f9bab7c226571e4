package com.syvolin.babycam.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Days and times of the diary, in ms.
 */
object DateUtil {
    /**
     * The start (00:00) of the day that time falls in, in the phone's time zone.
     */
    @JvmStatic
    fun getTodayMilliSeconds(time: Long): Long {
        return getTodayMilliSeconds(time, null)
    }

    /**
     * The start (00:00) of the day that time falls in, in the zone of that id (the phone's when
     * null).
     */
    @JvmStatic
    fun getTodayMilliSeconds(time: Long, timeZoneId: String?): Long {
        val zone = if (timeZoneId == null) TimeZone.getDefault() else TimeZone.getTimeZone(timeZoneId)
        val calendar = Calendar.getInstance(zone)
        calendar.timeInMillis = time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * "HH:mm" in the given zone.
     */
    @JvmStatic
    fun formatToHourMinute(time: Long, timeZone: TimeZone): String {
        return format("HH:mm", time, timeZone)
    }

    /**
     * "yyyy-MM-dd" in the given zone.
     */
    @JvmStatic
    fun formatToYearMonthDay(time: Long, timeZone: TimeZone): String {
        return format("yyyy-MM-dd", time, timeZone)
    }

    private fun format(pattern: String, time: Long, timeZone: TimeZone): String {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        format.timeZone = timeZone
        return format.format(Date(time))
    }
}
