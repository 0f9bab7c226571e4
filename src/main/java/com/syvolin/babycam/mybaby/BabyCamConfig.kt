/*
 * Holds a baby camera's temperature and humidity alert settings and turns them into a signed
 * request body. copy duplicates all nine fields, and equals compares the five settings that are
 * sent. toBean signs those five together with the device uid, user id, sequence number and current
 * time, and returns a bean whose strings match the signed values.
 */
package com.syvolin.babycam.mybaby

import com.google.gson.annotations.Expose
import com.syvolin.base.http.HmacUtil
import java.util.TreeMap

class BabyCamConfig {
    @Expose
    var humidityThresholdMax: Int = 0//湿度上阈值
    @Expose
    var humidityThresholdMin: Int = 0//湿度下阈值
    @Expose
    var lessHumidityThreshold: Int = 0//湿度持续过低
    @Expose
    var lessTemperatureThreshold: Int = 0//温度持续过低
    @Expose
    var moreHumidityThreshold: Int = 0//湿度持续过高
    @Expose
    var moreTemperatureThreshold: Int = 0//温度持续过高
    @Expose
    var temperatureHumidityState: Int = 0//温湿度状态推送总开关
    @Expose
    var temperatureThresholdMax: Int = 0//温度上阈值
    @Expose
    var temperatureThresholdMin: Int = 0//温度下阈值

    fun copy(): BabyCamConfig {
        val config = BabyCamConfig()
        config.humidityThresholdMax = humidityThresholdMax
        config.humidityThresholdMin = humidityThresholdMin
        config.lessHumidityThreshold = lessHumidityThreshold
        config.lessTemperatureThreshold = lessTemperatureThreshold
        config.moreHumidityThreshold = moreHumidityThreshold
        config.moreTemperatureThreshold = moreTemperatureThreshold
        config.temperatureHumidityState = temperatureHumidityState
        config.temperatureThresholdMax = temperatureThresholdMax
        config.temperatureThresholdMin = temperatureThresholdMin
        return config
    }

    /**
     * Leaves out the four min and max thresholds. It is an overload taking BabyCamConfig, not an
     * override of Any.equals, so == and collections do not call it.
     */
    fun equals(config: BabyCamConfig): Boolean {
        return config.lessHumidityThreshold == lessHumidityThreshold &&
                config.moreHumidityThreshold == moreHumidityThreshold &&
                config.lessTemperatureThreshold == lessTemperatureThreshold &&
                config.moreTemperatureThreshold == moreTemperatureThreshold &&
                config.temperatureHumidityState == temperatureHumidityState
    }


    fun toBean(uid: String, userId: String, userToken: String, userTokenSecret: String): BabyCamConfigBean {
        // TreeMap sorts the keys, so generateHmac sees lessHumidityThreshold,
        // lessTemperatureThreshold, moreHumidityThreshold, moreTemperatureThreshold, seq,
        // temperatureHumidityState, timestamp, uid, userid in that order.
        val paramsMap = TreeMap<String, String>()
        // Read once, so the signed timestamp and the one in the bean are the same string.
        val timespan = System.currentTimeMillis()
        paramsMap["lessHumidityThreshold"] = lessHumidityThreshold.toString()
        paramsMap["lessTemperatureThreshold"] = lessTemperatureThreshold.toString()
        paramsMap["moreHumidityThreshold"] = moreHumidityThreshold.toString()
        paramsMap["moreTemperatureThreshold"] = moreTemperatureThreshold.toString()
        paramsMap["temperatureHumidityState"] = temperatureHumidityState.toString()
        paramsMap["uid"] = uid
        paramsMap["userid"] = userId
        paramsMap["seq"] = "1"
        paramsMap["timestamp"] = timespan.toString()
        // The key joins token and secret with an ampersand, e.g. abc and xyz give abc&xyz.
        val hmac = HmacUtil.Companion.generateHmac(paramsMap, "$userToken&$userTokenSecret")
        // Arguments follow the bean's parameter order, and seq repeats the signed literal 1.
        return BabyCamConfigBean(lessHumidityThreshold.toString(), lessTemperatureThreshold.toString(), moreHumidityThreshold.toString(), moreTemperatureThreshold.toString(), temperatureHumidityState.toString(), uid,
                userId, hmac, timespan.toString(), "1")
    }

    /**
     * Fields hold the signed values as strings, with userid lower-cased to match the signed key.
     */
    open class BabyCamConfigBean(
            @Expose
            var lessHumidityThreshold: String,
            @Expose
            var lessTemperatureThreshold: String,
            @Expose
            var moreHumidityThreshold: String,
            @Expose
            var moreTemperatureThreshold: String,
            @Expose
            var temperatureHumidityState: String,
            @Expose
            var uid: String,

            @Expose
            var userid: String,
            @Expose
            var hmac: String,
            @Expose
            var timestamp: String,
            @Expose
            var seq: String
    )
}
