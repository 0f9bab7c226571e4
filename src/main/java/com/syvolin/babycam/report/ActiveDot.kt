package com.syvolin.babycam.report

/**
 * One activity reading of the night: at timestamp (s), the baby moved for activeTime (s) before
 * it with the strength activeValue (0: no movement). Compares by timestamp.
 */
class ActiveDot : Comparator<ActiveDot> {
    var timestamp: Long = 0
    var activeTime: Int = 0
    var activeValue: Int = 0

    override fun compare(a: ActiveDot, b: ActiveDot): Int {
        return a.timestamp.compareTo(b.timestamp)
    }
}
