/*
 * Holds one service order and classifies it from its numeric codes. payType decides the one-time,
 * manual-renew, App Store and auto-renew flags, serviceStatus decides whether the service is
 * active, and deviceWorkMode decides all-day support. Comparable orders services by endTime, with
 * the latest-ending service first.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ServiceInfo(
    var businessOrderCode: String,
    var businessType: Int,
    var clientChannel: Int,
    var createTime: Long,
    var deviceMaxCnt: Int,
    var deviceWorkMode: Int,
    var endTime: Long,
    var id: Long,
    var memo: String,
    var orderCode: String,
    var payAmount: Double,
    var payStatus: Int,
    var payType: Int,
    var productId: Long,
    var productName: String,
    var serviceCycle: Int,
    var skuId: Long,
    skuInfo: SkuInfo,
    var startTime: Long,
    var subscribeStatus: Int,
    var serviceStatus: Int,
//服务状态：
//20 -生效中
    var subtype: Int,
    var uidList: MutableList<String> = mutableListOf(),
    var updateTime: Long,
    var userId: Long,
    var gradedServiceStartTime: Int,
    var afterOrderCode: String,
    var beforeOrderCode: String,
    var appPlatform:String
) : Serializable, Comparable<ServiceInfo> {
    // 由构造参数初始化，可重新赋值
    var skuInfo: SkuInfo = skuInfo

    /**
     * Only work mode 1 counts as all-day; any other value returns false.
     */
    fun isSupportAllDay(): Boolean {
        return deviceWorkMode == 1
    }

    /**
     * 非自动续费的一次性服务
     */
    val isOneTime: Boolean
        get() = payType == 50 || payType == 60 || payType == 80

    /**
     * 不支持手动续费
     */
    val isNotSupportManualRenew: Boolean
        get() = payType == 70 || payType == 22 || payType == 14

    /**
     * 是否是正在生效的服务
     */
    val isInService: Boolean
        get() = serviceStatus == 20

    /**
     * 是否是已过期失效的服务
     */
    val isCanceledOrExpired: Boolean
        get() = serviceStatus != 20

    /**
     * App store 续费
     */
    val isFromApple: Boolean
        get() = payType == 40 || payType == 41

  /**
   * Codes 70, 22 and 14 also set isNotSupportManualRenew, and 41 also sets isFromApple, so one
   * payType can make several flags true at once.
   */
  val isAutoRenew: Boolean
        get() = payType == 31 || payType == 41 || payType == 70 || payType == 22 || payType == 14

    /**
     * Sorts by descending endTime: comparing an end of 200 with an end of 100 returns -1, so
     * sorted() puts the 200 entry first.
     */
    override operator fun compareTo(other: ServiceInfo): Int {
        return if (endTime < other.endTime) {
            1
        } else if (endTime > other.endTime) {
            -1
        } else {
            // Equal end times return 0, so a stable sort keeps such entries in their existing
            // order.
            0
        }
    }
}
