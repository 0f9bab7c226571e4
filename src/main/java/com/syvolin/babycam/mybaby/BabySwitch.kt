/*
 * Holds a baby's diary and sleep report switches and builds a signed request body from them.
 * toBean puts the switch values, baby id, user account, a sequence number and the current time
 * into a key-sorted map. It signs that map with token and secret, then copies the same strings
 * into a BabySwitchBean.
 */
package com.syvolin.babycam.mybaby

import com.google.gson.annotations.Expose
import com.syvolin.base.http.HmacUtil
import java.util.TreeMap

class BabySwitch {
    @Expose
    var diaryState = 0//日常开关，0关，1开

    @Expose
    var id: Long = 0//baby id

    @Expose
    var sleepState = 0//睡眠报告开关，0关，1开

    constructor() {}
    constructor(id: Long, diaryState: Int, sleepState: Int) {
        this.id = id
        this.diaryState = diaryState
        this.sleepState = sleepState
    }


    fun toBean(userAccount: String, userToken: String, userTokenSecret: String): BabySwitchBean {
        // The sorted keys reach generateHmac as diaryState, id, seq, sleepState, timestamp,
        // userid.
        val paramsMap = TreeMap<String, String>()
        val timespan = System.currentTimeMillis()

        paramsMap["diaryState"] =  diaryState.toString()
        paramsMap["id"] =  id.toString()
        paramsMap["sleepState"] =  sleepState.toString()
        paramsMap["userid"] = userAccount
        paramsMap["seq"] = "1"
        paramsMap["timestamp"] = timespan.toString()
        val hmac = HmacUtil.Companion.generateHmac(paramsMap, "$userToken&$userTokenSecret")
        // The bean takes seq before timestamp and hmac, so the arguments here follow that order,
        // not the map's.
        return BabySwitchBean(
            diaryState.toString(),
            sleepState.toString(),
            id.toString(),
            "1",

            timespan.toString(),
            hmac,
            userAccount
        )
    }


    open class BabySwitchBean(
        @Expose
        var diaryState: String,
        @Expose
        var sleepState: String,
        @Expose
        var id: String,
        @Expose
        var seq: String = "1",
        @Expose
        var timestamp: String,
        @Expose
        var hmac: String,
        @Expose
        var userid: String,

    )

}
