package com.syvolin.cloud.newCloud.manager

import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.Observable

/**
 * TEMP (part purchase): the members ChinaPurchaseActivity calls, until part "services" brings the
 * owner's CloudManager. Each call goes to the cloud server through CloudRepository's service, which
 * is first joined to the app's appComponent.
 */
class CloudManager private constructor() {

    interface RightsListener {
        fun onRightsChanged()
    }

    private var rightsListener: RightsListener = object : RightsListener {
        override fun onRightsChanged() {}
    }

    private val repository get() = CloudRepository.getInstance().apply { registerEventBus() }

    fun getOrderStatus(orderCode: String): Observable<String> = repository.queryOrderStatus(orderCode)

    fun shouldOpenPayResultPage(): Boolean = false

    fun confirmWechatPay(orderCode: String): Observable<String> = repository.queryPayResult(orderCode)

    fun confirmWechatAutoRenewPay(orderCode: String): Observable<String> = repository.queryRefundResult(orderCode)

    fun confirmAliPay(orderCode: String): Observable<String> = repository.cloudService.setAlipayResult(orderCode)

    fun getAliPayInfo(orderCode: String): Observable<String> = repository.cloudService.getAlipayInfo(orderCode)

    fun getAliPayAutoRenewInfo(orderCode: String): Observable<String> =
        repository.cloudService.getAlipayRenewInfo(orderCode)

    fun getWechatPayInfo(orderCode: String): Observable<WechatPayInfo> = repository.getWechatPay(orderCode)

    fun getWechatAutoRenewEntrustId(orderCode: String, name: String, planId: String): Observable<String> =
        repository.createOrder(orderCode, name, planId)

    fun getWechatAutoRenewPayInfo(orderCode: String, name: String, planId: String): Observable<WechatPayInfo> =
        repository.createWechatPay(orderCode, name, planId)

    fun markCameraPreSetting(uid: String) {}

    fun getRightsListener(): RightsListener = rightsListener

    companion object {
        private val instance = CloudManager()

        @JvmStatic
        fun getInstance(): CloudManager = instance
    }
}
