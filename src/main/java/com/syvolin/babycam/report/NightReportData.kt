package com.syvolin.babycam.report

/**
 * The "reportData" of a night report: its activity readings and its crying, resting and away
 * spans.
 */
class NightReportData {
    var actives: List<ActiveDot>? = null
    var crys: List<GeneralDot>? = null
    var rests: List<GeneralDot>? = null
    var aways: List<GeneralDot>? = null
}
