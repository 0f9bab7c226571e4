/*
 * Holds one device's cloud-storage order record and answers questions about it by comparing its
 * integer codes with fixed values. Status, pay type, flags and modes drive the checks. The order
 * code, end time, binding and in-service checks are exposed through the ServiceOrder overrides.
 * Only the activation check looks outside the record: it asks CloudRepository for the device's
 * free cloud info.
 */
package com.syvolin.cloud.newCloud.bean

import android.text.TextUtils
import androidx.annotation.Keep
import com.syvolin.base.bean.ServiceOrder
import com.syvolin.cloud.newCloud.image.CloudRepository
import java.io.Serializable

@Keep
data class DeviceCloudInfo(
        var businessOrderCode: String,
        var cssFlag: Int,
        var desc: String,
        var devUid: String,
        var deviceMaxCnt: Int,
        var deviceWorkMode: Int,
        var endTime: Long,
        var id: Long,
        var orderCode: String,
        var payAmount: Double,
        var payStatus: Int,
        var payType: Int,
        var productId: Long,
        var productName: String,
        var serviceCycle: Int,
        var skuId: Long,
        var startTime: Long,
        var serviceStatus: Int,
        var subtype: Int,
        var userId: Long,
        var cssMode: Int,
        var sumVideoDuration: Long,
        var todayVideoDuration: Long,
        var videoFlag: Int,
        var state: Int,
        var maxVideoActiveDays: Int = 30,
) : ServiceOrder, Serializable {
    override fun businessOrderCode(): String {
        return businessOrderCode
    }

    override fun endTime(): Long {
        return endTime
    }

    fun getMaxDays() = maxVideoActiveDays

    override fun hasBind(): Boolean =state == 1

    fun hasVideo(): Boolean {
        return videoFlag == 1
    }

    fun isAutoRenew() = payType in arrayOf(14, 22, 31, 41, 70)

    /**
     * This is the exact complement of isInService, so any status other than 20 counts as canceled.
     */
    fun isCanceled(): Boolean = serviceStatus != 20

    /**
     * Emptiness depends only on businessOrderCode and ignores every other field.
     */
    fun isEmpty(): Boolean = TextUtils.isEmpty(businessOrderCode)

    fun isFreeService() = payType in arrayOf(50, 60, 80)

    fun isFromApple() = payType in arrayOf(40, 41)

    override fun isInService(): Boolean = serviceStatus == 20

    fun isOpenCloud(): Boolean {
        return cssFlag == 1
    }

    fun isOpenDetection(): Boolean {
        return cssMode == 0
    }

    fun isSupportAllDay() =deviceWorkMode==1

    fun shouldActive(): Boolean {
        // Returns false when the repository has no free cloud info for devUid.
        return CloudRepository.getInstance().getFreeCloudInfo(devUid)?.shouldActive() ?: false
    }
}
