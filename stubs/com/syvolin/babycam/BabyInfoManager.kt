// TEMP shared: stands in for part-baby-info's first-commit BabyInfoManager (only the members the
// controller, the voice manager and the baby component use) while that file is still left out;
// the lead drops this file at merge.
package com.syvolin.babycam

import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import io.reactivex.Single

class BabyInfoManager(private val userid: String) {
    lateinit var deviceManager: DeviceManager
    lateinit var userManager: Account
    lateinit var database: IBabyDataBase

    var babylist: MutableMap<Long, BabyInfo> = HashMap()

    init {
        BabyModuleManager.babyCamComponent.inject(this)
    }

    fun updateBabyList(): Single<List<BabyInfo>> = Single.just(babylist.values.toList())

    fun getBabyById(babyId: Long): Single<BabyInfo> = Single.just(babylist[babyId] ?: BabyInfo())

    fun getBabyInfoByDeviceId(deviceId: String): Single<BabyInfo> = Single.just(BabyInfo())

    fun bindBabyIdToDevice(babyid: Long, deviceId: String): Single<Boolean> = Single.just(false)

    interface UploadCallback<T> {
        fun onProgress(progress: Int)

        fun onFailure(e: Exception?)

        fun onComplete(result: T)
    }

    companion object {
        private var INSTANCE: BabyInfoManager? = null

        fun instance(userid: String): BabyInfoManager {
            if (INSTANCE == null || INSTANCE!!.userid != userid) {
                INSTANCE = BabyInfoManager(userid)
            }
            return INSTANCE!!
        }
    }
}
