package com.syvolin.babycam.report

/**
 * One span of the night (crying, resting or away): it ends at timestamp (s) and lasted time (s).
 * Compares by timestamp.
 */
class GeneralDot : Comparator<GeneralDot> {
    var timestamp: Long = 0
    var time: Int = 0

    override fun compare(a: GeneralDot, b: GeneralDot): Int {
        return a.timestamp.compareTo(b.timestamp)
    }
}
