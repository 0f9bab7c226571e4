// TEMP shared: stands in for part-baby-diary's first-commit BabyReportManager (only what the
// controller calls) while that file is still left out; the lead drops this file at merge.
package com.syvolin.babycam

import io.reactivex.Single

class BabyReportManager private constructor(private val userId: String, private val babyId: Long,
                                            private val deviceId: String) {
    companion object {
        fun instance(userid: String, babyid: Long, deviceId: String): BabyReportManager =
                BabyReportManager(userid, babyid, deviceId)
    }

    fun getBabyInBed(date: Long): Single<Int> = Single.just(0)
}
