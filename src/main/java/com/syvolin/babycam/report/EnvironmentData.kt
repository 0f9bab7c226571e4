package com.syvolin.babycam.report

/**
 * An environment report of a day: its readings in reportData, null when there are none.
 */
class EnvironmentData {
    var reportData: EnvironmentReportData? = null
}
