/*
 * Holds the seven WeChat Pay fields that Gson fills from the server's JSON by the names given in
 * @SerializedName. Each field is nullable, can only be read from outside, and stays null when its
 * key is missing from the reply.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The server's WeChat payment parameters for an order, under WeChat Pay's own keys; the purchase
 * page copies them into the WeChat pay request.
 */
@Keep
class WechatPayInfo {
    @SerializedName("appid")
    private var appid: String? = null

    @SerializedName("partnerid")
    private var partnerid: String? = null

    @SerializedName("prepayid")
    private var prepayid: String? = null

    @SerializedName("noncestr")
    private var noncestr: String? = null

    @SerializedName("timestamp")
    private var timestamp: String? = null

    @SerializedName("package")
    private var packageValue: String? = null

    @SerializedName("sign")
    private var sign: String? = null

    fun getAppid(): String? = appid

    fun getPartnerid(): String? = partnerid

    fun getPrepayid(): String? = prepayid

    fun getNoncestr(): String? = noncestr

    fun getTimestamp(): String? = timestamp

    fun getPackageValue(): String? = packageValue

    fun getSign(): String? = sign

    /**
     * The text leaves out sign; the other six fields appear, and a missing one shows as null.
     */
    override fun toString(): String {
        return "WechatPayInfo(appid=$appid, partnerid=$partnerid, prepayid=$prepayid, noncestr=$noncestr, " +
            "timestamp=$timestamp, package=$packageValue)"
    }
}
