package com.syvolin.babycam.babyinfo

import com.google.gson.annotations.Expose

/**
 * Body of bs/v8/baby/equipment/bind: binds the camera uid to the baby babyId. hmac signs babyId,
 * uid, seq, timestamp and userid (BabyInfoManager.bindBabyIdToDevice), so timestamp is the one
 * that was signed and seq stays "1".
 */
class BabyBindInfo(babyId: Long, uid: String, userid: String, timestamp: String, hmac: String) {
    @Expose
    var babyId: String = babyId.toString()

    @Expose
    var uid: String = uid

    @Expose
    var userid: String = userid

    @Expose
    var seq: String = "1"

    @Expose
    var timestamp: String = timestamp

    @Expose
    var hmac: String = hmac
}
