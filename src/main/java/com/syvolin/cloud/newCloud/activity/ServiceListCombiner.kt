package com.syvolin.cloud.newCloud.activity

import com.syvolin.cloud.newCloud.bean.ServiceInfo
import io.reactivex.functions.BiFunction

object ServiceListCombiner : BiFunction<Boolean, List<ServiceInfo>, List<ServiceInfo>> {
    override fun apply(isTrial: Boolean, serviceInfos: List<ServiceInfo>): List<ServiceInfo> {
        return selectServices(isTrial, serviceInfos)
    }

    // The trial flag is ignored; the service list is passed on as is.
    fun selectServices(isTrial: Boolean, serviceInfos: List<ServiceInfo>): List<ServiceInfo> {
        return serviceInfos
    }
}
