package com.syvolin.babycam

/**
 * A day (start, ms) that has a report.
 */
class BabyReportCalendar {
    var date: Long = 0
}
