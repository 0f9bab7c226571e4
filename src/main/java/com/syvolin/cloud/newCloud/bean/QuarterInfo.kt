/*
 * Holds whether the four-grid screen is enabled, plus a sku name, serialized under Gson keys. Only
 * the flag has a getter and setter, while equality and hashing use both fields.
 */
package com.syvolin.cloud.newCloud.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 *  desc   : 四宫格相关
 */

class QuarterInfo(quarterScreenFlag: Boolean, skuName: String) : Serializable {
    /**
     * :
     * quarterScreenFlag	        boolean	是否开启四宫格界面
     * skuName	                    String	商品名称
     *
     */
    @SerializedName("quarterScreenFlag")
    private var quarterScreenFlag: Boolean = quarterScreenFlag

    @SerializedName("skuName")
    private var skuName: String? = skuName

    fun isQuarterScreenFlag(): Boolean {
        return quarterScreenFlag
    }

    fun setQuarterScreenFlag(quarterScreenFlag: Boolean) {
        this.quarterScreenFlag = quarterScreenFlag
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // skuName may be null after Gson parsing, and Kotlin's == compares it null-safely.
        if (obj is QuarterInfo) {
            return quarterScreenFlag == obj.quarterScreenFlag && skuName == obj.skuName
        }
        return false
    }

    override fun hashCode(): Int {
        // Starts from 1 or 0 for the flag, then adds 31 times that to the name hash, or to 0 when
        // the name is null; for example, true with a null name gives 31.
        var result = if (quarterScreenFlag) 1 else 0
        result = 31 * result + (skuName?.hashCode() ?: 0)
        return result

    }

    override fun toString(): String {
        return "QuarterInfo(enabled=$quarterScreenFlag, skuName=$skuName)"
    }
}
