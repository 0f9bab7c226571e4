/*
 * Holds Gson-mapped cloud-storage subscription state: end times, renewal and expiry flags, tip
 * texts, order code and sku id. Fields are private and exposed only through four getters
 * (addSevenEndTime, endTime, autoRenewal, isoverdue), yet equals, hashCode and toString all cover
 * all nine fields.
 */
package com.syvolin.cloud.newCloud.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NearlysevendayBean : Serializable {
    /**
     * SerializedName binds each field to its JSON key, so renaming a Kotlin property does not
     * change what Gson reads or writes.
     */
    @SerializedName("addSevenEndTime")
    private var addSevenEndTime: Long = 0

    fun getAddSevenEndTime(): Long {
        return addSevenEndTime
    }

    @SerializedName("directBroadcastTips")
    private var directBroadcastTips: String? = null

    /*是否是自动续费云存储*/
    @SerializedName("autoRenewal")
    private var autoRenewal = false

    fun isAutoRenewal(): Boolean {
        return autoRenewal
    }

    @SerializedName("indexTips")
    private var indexTips: String? = null

    /*订单的code*/
    @SerializedName("orderCode")
    private var orderCode: String? = null

    /*是否过期*/
    @SerializedName("isoverdue")
    private var isoverdue = false

    /*结束时间*/
    @SerializedName("endTime")
    private var endTime: Long = 0

    fun getEndTime(): Long {
        return endTime
    }

    /*文字介绍*/
    @SerializedName("cloudStorageTips")
    private var cloudStorageTips: String? = null

    /*套餐id*/
    @SerializedName("skuId")
    private var skuId: Long = 0

    fun isIsoverdue(): Boolean {
        return isoverdue
    }

    /**
     * Compares all nine fields, so two beans that differ only in a tip string are unequal; this
     * field set matches the one hashCode uses.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj is NearlysevendayBean) {
            return addSevenEndTime == obj.addSevenEndTime && directBroadcastTips == obj.directBroadcastTips && autoRenewal == obj.autoRenewal && indexTips == obj.indexTips && orderCode == obj.orderCode && isoverdue == obj.isoverdue && endTime == obj.endTime && cloudStorageTips == obj.cloudStorageTips && skuId == obj.skuId
        }
        return false
    }

    /**
     * Folds the fields in declaration order with multiplier 31, where a null string adds 0 and a
     * boolean adds 1 or 0; with all defaults, every step stays 0 because a Long of 0 hashes to 0.
     */
    override fun hashCode(): Int {
        var result = addSevenEndTime.hashCode()
        result = 31 * result + (directBroadcastTips?.hashCode() ?: 0)
        result = 31 * result + (if (autoRenewal) 1 else 0)
        result = 31 * result + (indexTips?.hashCode() ?: 0)
        result = 31 * result + (orderCode?.hashCode() ?: 0)
        result = 31 * result + (if (isoverdue) 1 else 0)
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (cloudStorageTips?.hashCode() ?: 0)
        result = 31 * result + skuId.hashCode()
        return result

    }

    override fun toString(): String {
        return "NearlysevendayBean(addSevenEndTimee=$addSevenEndTime, directBroadcastTips=$directBroadcastTips, autoRenewal=$autoRenewal, indexTips=$indexTips, orderCode=$orderCode, isoverdue=$isoverdue, endTime=$endTime, cloudStorageTips=$cloudStorageTips, skuId=$skuId)"
    }
}
