package com.syvolin.babycam.report

/**
 * A night's summary video: its id, address and creation time (cdate, ms).
 */
class BabyVideoData {
    var videoSummaryId: Long = 0
    var videoSummaryUrl: String? = null
    var cdate: Long = 0

    override fun toString(): String {
        return "BabyVideoData(videoSummaryId=$videoSummaryId, videoSummaryUrl=$videoSummaryUrl, cdate=$cdate)"
    }
}
