package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 *  desc   : 订单信息
 */

@Keep
data class OrderInfo (
        var orderCode: String,
        var changeStatus: Int,
        var description: String,
        /**服务周期*/
        var serviceCycle: Int,
        var serviceType: Int,
        var serviceLoop: Int,
        var startTime: Long,
        var serviceMax: Int,
        var orderType: Int,
        /**有效结束时间*/
        var endTime: Long,
)
