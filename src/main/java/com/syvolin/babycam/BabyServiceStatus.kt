package com.syvolin.babycam

/**
 * TEMP (part-baby-diary owns this class): the baby service of the account as bs/v8/storage/status
 * gives it.
 */
class BabyServiceStatus {
    var subscribeStatus: Int = SERVICE_UNAVAILABLE
    var endTime: Long = 0
    var uids: MutableList<String>? = null

    companion object {
        const val SERVICE_UNAVAILABLE = 0
        const val SERVICE_AVAILABLE = 1
        const val SERVICE_EXPIRED = 2
    }
}
