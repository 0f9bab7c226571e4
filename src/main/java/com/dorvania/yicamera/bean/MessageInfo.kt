/*
 * Holds one message record with thirteen mutable fields, value equality over all of them, and a
 * readable toString. parseExtra reads the extra string as a JSON object and turns its value array
 * into three strings.
 */
package com.dorvania.yicamera.bean

import com.syvolin.log.AntsLog
import org.json.JSONObject

class MessageInfo(
    var type: Int,
    var subType: Int,
    var read: Int,
    var time: Long,
    var uid: String,
    var userId: String,
    var osName: String,
    var osType: String,
    var osVersion: String,
    var ip: String,
    var headerDate: String,
    var extra: String,
    var deviceName: String
) {

    /**
     * The no-argument form sets every number to zero and every string to empty.
     */
    constructor() : this(0, 0, 0, 0, "", "", "", "", "", "", "", "", "")

    /**
     * Always returns three entries: each is the string at that array position or empty when
     * missing, so extra with value ["a"] gives a, empty, empty. If extra is not a JSON object or
     * has no value array, the error is logged and all three stay empty.
     */
    fun parseExtra(): ArrayList<String> {
        var value = arrayListOf("", "", "")
        try {
            val valueArray = JSONObject(extra).getJSONArray("value")
            value[0] = valueArray.optString(0, "")
            value[1] = valueArray.optString(1, "")
            value[2] = valueArray.optString(2, "")

        } catch (e: Exception) {
            AntsLog.E("parse extra error " + e.toString())
        }

        return value
    }

    /**
     * Every field is a var and takes part in equals and hashCode, so changing one while the object
     * is a hash set element or map key leaves it in the wrong bucket.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageInfo) return false

        if (type != other.type) return false
        if (subType != other.subType) return false
        if (read != other.read) return false
        if (time != other.time) return false
        if (uid != other.uid) return false
        if (userId != other.userId) return false
        if (osName != other.osName) return false
        if (osType != other.osType) return false
        if (osVersion != other.osVersion) return false
        if (ip != other.ip) return false
        if (headerDate != other.headerDate) return false
        if (extra != other.extra) return false
        if (deviceName != other.deviceName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + subType
        result = 31 * result + read
        result = 31 * result + time.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + osName.hashCode()
        result = 31 * result + osType.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + ip.hashCode()
        result = 31 * result + headerDate.hashCode()
        result = 31 * result + extra.hashCode()
        result = 31 * result + deviceName.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageInfo(type=$type, subType=$subType, read=$read, time=$time, uid=$uid, userId=$userId, osName=$osName, osType=$osType, osVersion=$osVersion, ip=$ip, headerDate=$headerDate, extra=$extra, deviceName=$deviceName)"
    }
}
