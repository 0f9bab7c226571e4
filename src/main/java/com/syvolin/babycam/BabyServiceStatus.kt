package com.syvolin.babycam

/**
 * The baby service of the account, as bs/v8/storage/status gives it: subscribeStatus is one of
 * the SERVICE_* values, endTime the service's end; uids are the cameras whose free service can
 * still be activated.
 */
class BabyServiceStatus {
    var subscribeStatus: Int = SERVICE_UNAVAILABLE
    var endTime: Long = 0
    var uids: ArrayList<String>? = null

    companion object {
        const val SERVICE_UNAVAILABLE = 0
        const val SERVICE_AVAILABLE = 1
        const val SERVICE_EXPIRED = 2
    }
}
