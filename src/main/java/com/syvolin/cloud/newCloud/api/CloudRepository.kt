/*
 * Builds request parameter maps for the cloud storage, payment, banner and app-version endpoints,
 * hands them to CloudApi and returns the unwrapped Rx stream. Every method starts from a fresh
 * HashMap. Most get that map from buildBaseParams, which reads the current user's id and region
 * from HttpEngine at call time, and then add endpoint fields as strings. Several payment calls
 * pass the finished map through ParamsSigner.sign with the user's signKey before the API call,
 * while the others send the map as built. No state is kept between calls, and each result goes
 * through applySchedulers so callers subscribe to Observable<T> rather than to Response<T>.
 */
package com.syvolin.cloud.newCloud.api

import android.text.TextUtils

import com.google.gson.JsonElement
import com.syvolin.base.BaseApplication
import com.syvolin.base.component.HttpEngine
import com.syvolin.base.http.ParamsSigner
import com.syvolin.base.http.Response
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.CloudImageInfoObject
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.OrderInfo
import com.syvolin.cloud.newCloud.bean.QuickViewDay
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.bean.TrialInfo
import com.syvolin.cloud.newCloud.bean.WechatPayInfo

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * Wraps each CloudApi call: builds the request map, signs it where the endpoint needs it, and
 * unwraps the Response envelope through applySchedulers.
 */
class CloudRepository constructor(private val cloudApi: CloudApi, private val httpEngine: HttpEngine) {

    /**
     * Sends an unsigned charge-card lookup. The password travels under cardPw, whereas
     * postChargeCard sends the same kind of value under chargeCardPwd.
     */
    fun queryChargeCard(chargeCardPwd: String): Observable<ChargeCardInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["region "] = httpEngine.user.region
        params["cardPw"] = chargeCardPwd
        return cloudApi.queryChargeCard(params).compose(applySchedulers())
    }

    fun postChargeCard(chargeCardPwd: String, appPlatform: String, orderCode: String?): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        // TextUtils.isEmpty treats both null and "" as empty, so orderCode is added only when it
        // has content, which is what keeps the !! below from throwing.
        if (!TextUtils.isEmpty(orderCode)) {
            params["orderCode"] = orderCode!!
        }
        params["appSystem"] = "2"//固定值
        params["appPlatfrom"] = appPlatform
        params["country"] = httpEngine.user.country
        params["region "] = httpEngine.user.region
        params["chargeCardPwd"] = chargeCardPwd
        // Signing comes last, so ParamsSigner.sign receives the complete map, every field set
        // above included, together with the current user's signKey.
        return cloudApi.postChargeCard(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun queryDeviceCloudList(): Observable<List<CloudDeviceInfo>> {
        val params = buildBaseParams()
        params["seq"] = "1"
        return cloudApi.queryDeviceCloudList(params).compose(applySchedulers())
    }

    fun deleteService(businessOrderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["businessOrderCode"] = businessOrderCode
        return cloudApi.deleteService(params).compose(applySchedulers())
    }

    fun setDeviceBind(businessOrderCode: String, uid: String, bind: Boolean): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["businessOrderCode"] = businessOrderCode
        params["devUid"] = uid
        // A true bind maps to "1" and false to "2". Compare setCloudFlag, which sends "0" for
        // false.
        params["state"] = if (bind) "1" else "2"
        return cloudApi.setDeviceBind(params).compose(applySchedulers())
    }

    fun setDeviceBindWithVersion(businessOrderCode: String, uid: String, bind: Boolean): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["businessOrderCode"] = businessOrderCode
        params["devUid"] = uid
        // Differs from setDeviceBind only by the extra version "1". Both methods call the same
        // cloudApi.setDeviceBind endpoint.
        params["version"] = "1"
        params["state"] = if (bind) "1" else "2"
        return cloudApi.setDeviceBind(params).compose(applySchedulers())
    }

    fun queryOrder(code: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["code"] = code
        // Here the platform comes from HttpEngine's server info rather than from a caller
        // argument, unlike queryServiceList and getCloudTrial.
        params["appPlatform"] = httpEngine.serverInfo.appInfo.appPlatform
        return cloudApi.queryOrder(params).compose(applySchedulers())
    }

    fun queryDeviceCloudInfo(uid: String): Observable<DeviceCloudInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        return cloudApi.queryDeviceCloudInfo(params).compose(applySchedulers())
    }

    fun getCloudFreeInfo(uid: String): Observable<FreeCloudInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        params["region"] = httpEngine.user.region
        return cloudApi.getCloudFreeInfo(params).compose(applySchedulers())
    }

    fun activateDeviceCloud(uid: String): Observable<String> {
        // This request sets no seq. The platform and country are read from HttpEngine, and region
        // is written again with the same value buildBaseParams already put in the map.
        val params = buildBaseParams()
        params["uid"] = uid
        params["appSystem"] = "2"
        params["appPlatfrom"] = httpEngine.serverInfo.appInfo.appPlatform
        params["country"] = httpEngine.user.country
        params["region"] = httpEngine.user.region
        return cloudApi.activateDeviceCloud(params).compose(applySchedulers())
    }

    fun getCloudNewUser(appPlatform: String): Observable<JsonElement> {
        val params = buildBaseParams()
        // appPlatform is supplied by the caller here, and the response is left as a raw Gson
        // JsonElement for the caller to interpret.
        params["seq"] = "1"
        params["appPlatform"] = appPlatform
        params["region"] = httpEngine.user.region
        return cloudApi.getCloudNewUser(params).compose(applySchedulers())
    }

    fun getActiveInfo(uids: String): Observable<MutableList<FreeCloudInfo>> {
        val params = buildBaseParams()
        params["seq"] = "1"
        // The whole uids string goes in as one uid value, and the result comes back as a list of
        // FreeCloudInfo.
        params["uid"] = uids
        params["region"] = httpEngine.user.region
        return cloudApi.getActiveInfo(params).compose(applySchedulers())
    }

    fun getWechatAutoRenewInfo(orderCode: String, name: String, planId: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["region"] = httpEngine.user.region
        params["orderCode"] = orderCode
        // The name argument is sent under the account key, and the whole map, planId included, is
        // signed before the call.
        params["account"] = name
        params["planId"] = planId
        return cloudApi.getWechatAutoRenewInfo(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun getWechatPayInfo(orderCode: String): Observable<WechatPayInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["region"] = httpEngine.user.region
        params["orderCode"] = orderCode
        // Signed like the other WeChat requests, and its result is parsed into WechatPayInfo
        // rather than returned as a string.
        return cloudApi.getWechatPayInfo(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun getWechatRenewPayInfo(orderCode: String, name: String, planId: String): Observable<WechatPayInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["region"] = httpEngine.user.region
        params["orderCode"] = orderCode
        params["account"] = name
        // Uses the same fields as getWechatAutoRenewInfo, but calls a different endpoint and
        // returns a WechatPayInfo.
        params["planId"] = planId
        return cloudApi.getWechatRenewPayInfo(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun setWechatPayResult(orderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["orderCode"] = orderCode
        // Only userid, region, seq and orderCode are signed here, since no extra region or account
        // is added.
        return cloudApi.setWechatPayResult(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    /**
     * Builds the same signed map and calls the same setWechatPayResult endpoint as
     * setWechatPayResult above.
     */
    fun setWechatPayResultSecond(orderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["orderCode"] = orderCode
        return cloudApi.setWechatPayResult(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun getAlipayRenewInfo(orderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["region"] = httpEngine.user.region
        params["orderCode"] = orderCode
        // This map is signed, while getAlipayInfo below sends an otherwise identical map unsigned.
        return cloudApi.getAlipayRenewInfo(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun getAlipayInfo(orderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["region"] = httpEngine.user.region
        params["orderCode"] = orderCode
        // Sent without ParamsSigner.sign, unlike the other Alipay requests.
        return cloudApi.getAlipayInfo(params).compose(applySchedulers())
    }

    fun setAlipayResult(orderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["orderCode"] = orderCode
        return cloudApi.setAlipayResult(ParamsSigner.sign(params, httpEngine.user.signKey)).compose(applySchedulers())
    }

    fun queryServiceList(appPlatform: String): Observable<MutableList<ServiceInfo>> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["appPlatform"] = appPlatform
        // The caller chooses appPlatform, and the list is returned as a MutableList so the
        // receiver can change it.
        return cloudApi.queryServiceList(params).compose(applySchedulers())
    }

    fun getBannerAllList(): Observable<BannerDetailInfo> {
        // Starts from an empty map instead of buildBaseParams, but sets userid and region itself,
        // plus the fixed appSystem "2", the platform and the country from HttpEngine.
        val params = HashMap<String, String>()
        params["appSystem"] = "2"
        params["seq"] = "1"
        params["userid"] = httpEngine.user.userId
        params["region"] = httpEngine.user.region
        params["appPlatform"] = httpEngine.serverInfo.appInfo.appPlatform
        params["country"] = httpEngine.user.country
        return cloudApi.getBannerAllList(params).compose(applySchedulers())
    }

    fun getBannerStatistics(bannerId: String): Observable<String> {
        // Also skips buildBaseParams, so only seq, bannerId and userid are sent, with no region.
        val params = HashMap<String, String>()
        params["seq"] = "1"
        params["bannerId"] = bannerId
        params["userid"] = httpEngine.user.userId
        return cloudApi.getBannerStatistics(params).compose(applySchedulers())
    }

    fun setCloudFlag(bind: Boolean, uid: String, mode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        params["mode"] = mode
        // A true bind maps to "1" and false to "0".
        params["state"] = if (bind) "1" else "0"
        return cloudApi.setCloudFlag(params).compose(applySchedulers())
    }

    fun getCloudVideo(uid: String, startTime: Long, endTime: Long, pincode: String): Observable<HashMap<String, String>> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        // The Long timestamps are sent as decimal strings through templates, so a startTime of
        // 1500 becomes "1500". No unit conversion happens here, so the server sees whatever unit
        // the caller used.
        params["start_time"] = "$startTime"
        params["end_time"] = "$endTime"
        params["pincode"] = pincode
        // The response is delivered as a plain HashMap<String, String> rather than as a bean.
        return cloudApi.getCloudVideo(params).compose(applySchedulers())
    }

    fun deleteCloudVideo(uid: String, startTime: Long, endTime: Long): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        // Sends the same uid and time-range fields as getCloudVideo but without the pincode.
        params["start_time"] = "$startTime"
        params["end_time"] = "$endTime"
        return cloudApi.deleteCloudVideo(params).compose(applySchedulers())
    }

    fun getCloudVideoCount(uid: String, startTime: Long, endTime: Long): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        params["start_time"] = "$startTime"
        params["end_time"] = "$endTime"
        // The count comes back as a String, not as a number.
        return cloudApi.getCloudVideoCount(params).compose(applySchedulers())
    }

    fun getCloudImages(uid: String, expire: Long, startTime: Long, endTime: Long, pinCodeHash: String): Observable<CloudImageInfoObject> {
        val params = buildBaseParams()
        params["seq"] = "1"
        // expire is stringified the same way as the timestamps. The pinCodeHash argument goes
        // under pincode, the same key getCloudVideo uses.
        params["expire"] = "$expire"
        params["uid"] = uid
        params["start_time"] = "$startTime"
        params["end_time"] = "$endTime"
        params["pincode"] = pinCodeHash
        return cloudApi.getCloudImages(params).compose(applySchedulers())
    }

    fun getCloudTrial(appPlatform: String): Observable<TrialInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["appPlatform"] = appPlatform
        params["region"] = httpEngine.user.region
        // Like getCloudNewUser, this method takes the platform from the caller and the region from
        // HttpEngine, which overwrites the same region value.
        return cloudApi.getCloudTrial(params).compose(applySchedulers())
    }

    fun getCloudVideoDays(uid: String, startTime: Long, endTime: Long): Observable<List<QuickViewDay>> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["uid"] = uid
        params["start_time"] = "$startTime"
        params["end_time"] = "$endTime"
        // Uses the same uid and time-range map as deleteCloudVideo and getCloudVideoCount, but
        // returns a list of QuickViewDay.
        return cloudApi.getCloudVideoDays(params).compose(applySchedulers())
    }

    fun queryNearlySevenDay(): Observable<NearlysevendayBean> {
        val params = buildBaseParams()
        // Removes the region that buildBaseParams added, so this request carries only userid, seq
        // and appPlatform.
        params.remove("region")
        params["seq"] = "1"
        params["appPlatform"] = httpEngine.serverInfo.appInfo.appPlatform
        return cloudApi.queryNearlySevenDay(params).compose(applySchedulers())
    }

    fun getPendingOrder(beforeOrderCode: String): Observable<OrderInfo> {
        val params = buildBaseParams()
        params["seq"] = "1"
        // The beforeOrderCode argument is sent under the orderCode key.
        params["orderCode"] = beforeOrderCode
        return cloudApi.getPendingOrder(params).compose(applySchedulers())
    }

    fun getOrderDetail(orderCode: String): Observable<String> {
        val params = buildBaseParams()
        params["seq"] = "1"
        params["orderCode"] = orderCode
        // The order detail comes back as a raw String and is not parsed into OrderInfo.
        return cloudApi.getOrderDetail(params).compose(applySchedulers())
    }

    fun getAppVersion(appCode: String): Observable<AppUpgradeInfoBean> {
        // No user fields are included. appId is the running app's package name from
        // BaseApplication, and appPlatform is fixed at "1" here, while other methods read it from
        // server info or from callers.
        val params = HashMap<String, String>()
        params["appId"] = BaseApplication.getInstance().packageName
        params["appCode"] = appCode
        params["appPlatform"] = "1"
        return cloudApi.getAppVersion(params).compose(applySchedulers())
    }

    // Parameters shared by most requests: the user id and region.
    private fun buildBaseParams(): HashMap<String, String> {
        // A fresh map is built on every call, so a caller can add or remove keys, as
        // queryNearlySevenDay removes region, without affecting other requests.
        val params = HashMap<String, String>()
        // httpEngine.user is read on each call, so the values reflect the user at the time of the
        // request, not at the time the repository was created.
        params["userid"] = httpEngine.user.userId
        params["region"] = httpEngine.user.region
        return params
    }

    /**
     * The type ObservableTransformer<Response<T>, T> turns a stream of Response<T> into a stream of T. This lets every
     * method return Observable<T> directly instead of the envelope.
     */
    private fun <T> applySchedulers(): ObservableTransformer<Response<T>, T> {
        // Only delegates to RetrofitUtil. T is inferred from each call site, so every CloudApi
        // method must return Observable<Response<T>> with the same T that the repository method
        // declares, or the compose call will not compile.
        return RetrofitUtil.applySchedulers()
    }
}
