package com.syvolin.babycam

import io.reactivex.Single

/**
 * TEMP: the members of part-baby-info's BabyInfoManager that the diary and the reports call: the
 * service status, fetched and kept.
 */
class BabyInfoManager(private val userid: String) {
    private val api = BabyHttp.retrofit.create(BabyInfoApi::class.java)

    var babyServiceStatus: BabyServiceStatus? = null

    fun getBabyServiceStatus(babyId: Long, userId: Long): Single<BabyServiceStatus?> {
        return api.getBabyServiceStatus(babyId, userId)
                .onErrorReturn { it.printStackTrace();BaseResponse<BabyServiceStatus?>() }.map {
                    babyServiceStatus = if (it.isSuccess()) it.data else BabyServiceStatus()
                    babyServiceStatus
                }.firstOrError()
    }

    companion object {
        private var INSTANCE: BabyInfoManager? = null

        fun instance(userid: String): BabyInfoManager {
            if (INSTANCE?.userid != userid) {
                INSTANCE = BabyInfoManager(userid)
            }
            return INSTANCE!!
        }
    }
}
