/*
 * Keeps the app-wide cloud storage state for cameras and wraps the cloud HTTP service behind
 * RxJava Observables. The single instance from getInstance needs registerEventBus to fill its
 * dependencies before any network or navigation call. Several query methods cache what they
 * receive on an io thread: device cloud info, free-cloud info, plan lists with their flags, and
 * video days. These caches fill only when a subscriber runs the stream. Getters such as
 * hasInService, getCurrentServiceInfo and getDeviceCloudInfo read those caches, and the
 * should-show methods combine them with the server location and CloudConfig.PARAMS names. The open
 * methods route to web pages through ARouter, picking the China or the other web view by server
 * location.
 */
package com.syvolin.cloud.newCloud.image

import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonElement
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.bean.Account
import com.syvolin.base.component.AppParams
import com.syvolin.base.component.HttpEngine
import com.syvolin.base.http.ServerInfo
import com.syvolin.base.http.crypto.HmacSha1
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.newCloud.api.CloudApi
import com.syvolin.cloud.newCloud.api.CloudRepository as CloudService
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.CloudImageInfoObject
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.OrderInfo
import com.syvolin.cloud.newCloud.bean.QuickViewDay
import com.syvolin.cloud.newCloud.bean.QuickViewInfo
import com.syvolin.cloud.newCloud.bean.QuickViewStat
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.bean.TrialInfo
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import com.syvolin.cloud.newCloud.util.CloudVideoParser
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.Calendar
import java.util.TimeZone

/**
 * The private constructor leaves InstanceHolder as the only place an instance is made, so every
 * caller of getInstance shares the caches below.
 */
class CloudRepository private constructor() {

    /**
     * Source of the web page paths; the open methods look them up with CloudConfig.PARAMS keys.
     */
    lateinit var appParams: AppParams
    /**
     * The open methods compare it with "kangjia", and activateChargeCard and queryServiceList
     * compare it with the alternate platform to choose the platform they send.
     */
    lateinit var platform: String
    /**
     * Nothing in this class assigns or reads it, so a caller must set it before reading it, or the
     * lateinit read throws UninitializedPropertyAccessException.
     */
    lateinit var updateDeviceListListener: UpdateDeviceListListener
    /**
     * Every fetch, query and create method goes through this service. Reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cloudService: CloudService
    lateinit var yiStatistic: BuilderProvider
    lateinit var httpEngine: HttpEngine
    /**
     * Only its isExpired flag is read, to choose the time zone in getTodayTimestamp.
     */
    lateinit var userDataSource: Account

    /**
     * Set to true by openCloudWebView and openPurchasePage. Set to false by
     * openCloudWebViewWithName, openSkuPage and reset. Both isPurchasing and isPurchaseInProgress
     * return it.
     */
    private var purchasing: Boolean = false
    private var newUser: Boolean = false
    /**
     * Written by checkTrialUser and cleared by reset. shouldUseTrialFlow returns it unless the
     * platform is the other platform on the China server.
     */
    private var trialNewUser: Boolean = false
    /**
     * True when the last plan list from queryServiceList or queryAllServiceList held at least one
     * plan in service. The should-show and unlock methods negate it.
     */
    private var hasInService: Boolean = false
    /**
     * True only when the last plan list had at least one entry, since the mapping loops set it
     * inside their loop bodies.
     */
    private var serviceLoaded: Boolean = false
    /**
     * cloudReady and dataReady change only through their setters; nothing in this class reads them
     * except their getters.
     */
    private var cloudReady: Boolean = false
    private var dataReady: Boolean = false
    /**
     * Keyed by camera uid. Every access in this class takes the lock on
     * CloudRepository::class.java, because the Rx mappers write it on io threads while getters
     * read it from callers.
     */
    private val deviceCloudMap = HashMap<String, DeviceCloudInfo>()
    /**
     * A key can map to null when the server's info says it should not be active. getFreeCloudInfo
     * then returns null both for that case and for an unknown uid.
     */
    private val freeCloudMap = HashMap<String, FreeCloudInfo?>()
    /**
     * Only queryAllServiceList fills this list, and findAvailableService and findFreeService scan
     * it in that order.
     */
    private val serviceList = ArrayList<ServiceInfo>()
    /**
     * The last plan in the list that is in service and bound to no camera, or null.
     */
    private var currentService: ServiceInfo? = null
    /**
     * The last plan that ends within MAX_TIP_DIFF, has not ended, and is not an auto-renewing plan
     * that is still active. It is null when there is none.
     */
    private var emptyService: ServiceInfo? = null
    private var nearlySevenDay: NearlysevendayBean? = null
    /**
     * Per-uid days that hold video, written by DaysSaver. reset does not clear it.
     */
    private var videoDaysMap = HashMap<String, List<CloudVideoDay>>()

    /**
     * Set when the user closes the renewal banner of the cloud video screen, which then stays
     * hidden.
     */
    var isLoseEfficacyClosed: Boolean = false

    interface UpdateDeviceListListener {

        fun onUpdate()
    }

    /**
     * Returns the epoch seconds of midnight today. It uses GMT+8 when the account isExpired and
     * the device default zone otherwise. Milliseconds are not zeroed, but the division by 1000
     * drops them. For example, 14:35:20.789 becomes 00:00:00.789 and then whole seconds at
     * 00:00:00.
     */
    private fun getTodayTimestamp(): Long {
        val timeZone = if (userDataSource.isExpired) {
            TimeZone.getTimeZone("GMT+8")
        } else {
            TimeZone.getDefault()
        }
        val nowCal = Calendar.getInstance(timeZone)
        nowCal[Calendar.HOUR_OF_DAY] = 0
        nowCal[Calendar.MINUTE] = 0
        nowCal[Calendar.SECOND] = 0
        return nowCal.timeInMillis / 1000
    }

    fun queryOrderStatus(orderCode: String): Observable<String> {
        return cloudService.queryOrder(orderCode)
    }

    fun setDataReady(dataReady: Boolean) {
        this.dataReady = dataReady
    }

    fun getEmptyService(): ServiceInfo? {
        return emptyService
    }

    /**
     * Returns the first plan in service that still has a free camera slot. A plan with
     * deviceMaxCnt 3 and two uids qualifies; one with three uids does not. Returns null when
     * serviceList is empty or no entry fits.
     */
    fun findAvailableService(): ServiceInfo? {
        for (info in serviceList) {
            if (info.isInService && (info.uidList == null || info.uidList.isEmpty() || info.uidList.size < info.deviceMaxCnt)) {
                return info
            }
        }
        return null
    }

    fun requestCloudMode(enable: Boolean, uid: String, mode: String): Observable<String> {
        return cloudService.setCloudFlag(enable, uid, mode)
    }

    fun onUidChanged(uid: String) {
    }

    /**
     * Stricter than findAvailableService: only an in-service plan with no bound camera counts,
     * whatever its deviceMaxCnt.
     */
    fun findFreeService(): ServiceInfo? {
        for (info in serviceList) {
            if (info.isInService && (info.uidList == null || info.uidList.isEmpty())) {
                return info
            }
        }
        return null
    }

    /**
     * Caches the result under uid as a side effect on each emission. Info whose shouldActive() is
     * false is stored as null, so getFreeCloudInfo reports nothing for it.
     */
    fun fetchFreeCloudInfo(uid: String): Observable<FreeCloudInfo> {
        return cloudService.getCloudFreeInfo(uid).doOnNext(Consumer<FreeCloudInfo> { info ->
            freeCloudMap[uid] = if (!info.shouldActive()) null else info
        })
    }

    /**
     * The io scheduler stores the result in nearlySevenDay before passing it on, so
     * getNearlySevenDay sees it once the map has run.
     */
    fun fetchNearlySevenDay(): Observable<NearlysevendayBean?> {
        return cloudService.queryNearlySevenDay()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).map(object : Function<NearlysevendayBean, NearlysevendayBean?> {
                override fun apply(it: NearlysevendayBean): NearlysevendayBean? {
                    nearlySevenDay = it
                    return nearlySevenDay
                }
            })
    }

    fun setServiceLoadedFlag(loadedFlag: Boolean) {
        serviceLoaded = loadedFlag
    }

    /**
     * The pincode goes out as an HmacSha1 hash keyed with uid. A null pincode sends an empty
     * string instead.
     */
    fun fetchCloudImages(
        uid: String,
        expire: Long,
        startTime: Long,
        endTime: Long,
        pincode: String?
    ): Observable<CloudImageInfoObject> {
        return cloudService.getCloudImages(
            uid,
            expire,
            startTime,
            endTime,
            if (pincode != null) HmacSha1.CreateHash(pincode, uid) else ""
        )
    }

    fun queryPayResult(orderCode: String): Observable<String> {
        return cloudService.setWechatPayResult(orderCode)
    }

    /**
     * newUser becomes true only when the body is a JSON object whose "newuser" is 1. A body that
     * is not an object leaves the previous value, which is returned.
     */
    fun checkNewUser(appPlatform: String): Observable<Boolean> {
        return cloudService.getCloudNewUser(appPlatform).observeOn(Schedulers.io()).map(object : Function<JsonElement, Boolean> {
            override fun apply(o: JsonElement): Boolean {
                if (o.isJsonObject) {
                    val jsonObject = o.asJsonObject
                    val status = jsonObject?.get("newuser")
                    newUser = jsonObject != null && status != null && status.asInt == 1
                }
                return newUser
            }
        })
    }

    fun queryRefundResult(orderCode: String): Observable<String> {
        return cloudService.setWechatPayResultSecond(orderCode)
    }

    /**
     * Every emission overwrites trialNewUser, which feeds shouldUseTrialFlow and
     * shouldShowNewCloud.
     */
    fun checkTrialUser(appPlatform: String): Observable<Boolean> {
        return cloudService.getCloudTrial(appPlatform).observeOn(Schedulers.io()).map(object : Function<TrialInfo, Boolean> {
            override fun apply(info: TrialInfo): Boolean {
                trialNewUser = info.trial == 1
                AppLogger.infoTagged("CloudRepository", "cloud new user = $trialNewUser")
                return trialNewUser
            }
        })
    }

    /**
     * The url map from the service is reduced to one url by QualityUrlMapper, so 16 and 4 ask for
     * those quality urls and any other value gets viewUrl.
     */
    fun fetchVideoUrl(
        quality: Int,
        uid: String,
        start: Long,
        end: Long,
        pincode: String
    ): Observable<String?> {
        return cloudService.getCloudVideo(
            uid,
            start,
            end,
            HmacSha1.CreateHash(pincode, uid)
        ).observeOn(Schedulers.io()).map(QualityUrlMapper(quality))
    }

    /**
     * QuickViewMapper wraps the day list for uid in a QuickViewInfo. An empty list yields a
     * QuickViewInfo with nothing set.
     */
    fun fetchQuickView(
        uid: String,
        start: Long,
        end: Long
    ): Observable<QuickViewInfo> {
        return cloudService.getCloudVideoDays(uid, start, end).observeOn(Schedulers.io()).map(
            QuickViewMapper(uid)
        )
    }

    /**
     * Returns the cache only when it holds exactly getMaxVideoDays(uid) entries. With
     * maxVideoActiveDays 6, that is 7 days; a cache of 5 days returns null, so loadDaysForUids
     * fetches again.
     */
    fun getCachedVideoDays(uid: String): List<CloudVideoDay>? {
        return if (videoDaysMap[uid] != null && videoDaysMap[uid]!!.size == getMaxVideoDays(
                uid
            )
        ) videoDaysMap[uid] else null
    }

    /**
     * The chain first picks a url by quality through VideoUrlLogMapper. VideoParseMapper then
     * downloads and parses the playlist into one map per success. start is not sent to the server;
     * it only comes back as "date_index" in the emitted map.
     */
    fun fetchVideoEvents(
        quality: Int,
        uid: String,
        start: Int,
        end: Long,
        firmware: Long,
        forceReload: Boolean,
        pincode: String,
        allowLocal: Boolean
    ): Observable<Map<String, Any?>> {

        return cloudService.getCloudVideo(
            uid,
            end,
            firmware,
            HmacSha1.CreateHash(pincode, uid)
        )
            .observeOn(Schedulers.io())
            .map(VideoUrlLogMapper(quality))
            .flatMap(VideoParseMapper(uid, forceReload, allowLocal, quality, start))
    }

    /**
     * On a non-empty list, builds a single QuickViewStat with this uid and all the days, and sets
     * code 20000 and that one-entry stats list.
     */
    private class QuickViewMapper(private val uid: String) : Function<List<QuickViewDay>, QuickViewInfo> {
        override fun apply(it: List<QuickViewDay>): QuickViewInfo {
            val quickViewInfo = QuickViewInfo()
            if (it.isNotEmpty()) {
                val list: ArrayList<QuickViewStat> = ArrayList()
                val quickViewStat = QuickViewStat()
                quickViewStat.setUid(uid)
                quickViewStat.setDays(it)
                list.add(quickViewStat)
                quickViewInfo.setCode(20000)
                quickViewInfo.setStats(list)


            }

            return quickViewInfo
        }
    }

    /**
     * maxVideoActiveDays + 1, with 31 as the fallback when the device has no cached info or the
     * sum is 1 or less. For example, 6 gives 7, while 0 or no entry gives 31.
     */
    fun getMaxVideoDays(uid: String): Int {
        val deviceCloudInfo = getDeviceCloudInfo(uid)
        var max = deviceCloudInfo?.maxVideoActiveDays?.plus(1) ?: 0
        return if (max <= 1) 31 else max
    }

    fun getDeviceCloudInfo(uid: String): DeviceCloudInfo? {
        synchronized(CloudRepository::class.java) { return deviceCloudMap[uid] }
    }

    /**
     * Each uid without a full cache gets its own request, and callback.onSuccess or onError fires
     * once per such uid. The callback does not receive the uid, so a caller with several uids
     * cannot tell the results apart.
     */
    fun loadDaysForUids(uids: Array<String>,callback: PlaylistLoader.ParseCallback<List<CloudVideoDay>?>) {
        val todayTimeStamp = getTodayTimestamp()
        for (uid in uids) {
            if (getCachedVideoDays(uid) != null) continue
            val maxVideoDays = getMaxVideoDays(uid) - 1
            // The window runs from maxVideoDays - 1 days before midnight today to the next
            // midnight. With getMaxVideoDays 7, min is today - 518400 s and max is today + 86400
            // s, covering 7 days.
            val min = todayTimeStamp - maxVideoDays * 24 * 60 * 60
            val max = todayTimeStamp + 24 * 60 * 60
            // Nothing keeps the subscription, so a request runs to its end even if the caller goes
            // away.
            cloudService
                .getCloudVideoDays(uid,min,max)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(DaysSaver(uid,this,todayTimeStamp,callback))
                .subscribe({ }, { error -> callback.onError((error as? OkHttpException)?.errorCode ?: 0) })
        }
    }

    companion object {
        private const val MAX_TIP_DIFF: Long = 604800000 // 7 Days

        /**
         * Returns the one instance created when InstanceHolder's companion is first initialized.
         */
        @JvmStatic
        fun getInstance(): CloudRepository {
            return InstanceHolder.instance
        }
    }

    fun getFreeCloudInfo(uid: String): FreeCloudInfo? {
        return freeCloudMap[uid]
    }

    // Clears the cached service state and per-device cloud info
    fun reset() {
        hasInService = false
        emptyService = null
        serviceLoaded = false
        trialNewUser = false
        currentService = null
        purchasing = false
        // videoDaysMap, serviceList, nearlySevenDay, newUser and the cloud and data flags are left
        // as they are.
        synchronized(CloudRepository::class.java) { deviceCloudMap.clear() }
        freeCloudMap.clear()
    }

    fun queryOrderInvoice(orderCode: String): Observable<String> {
        return cloudService.setAlipayResult(orderCode)
    }

    fun queryOrderPayment(orderCode: String): Observable<String> {
        return cloudService.getAlipayInfo(orderCode)
    }

    fun getNearlySevenDay(): NearlysevendayBean? {
        return nearlySevenDay
    }

    fun fetchRenewOrder(beforeOrderCode: String): Observable<OrderInfo> {
        return cloudService.getPendingOrder(beforeOrderCode)
    }

    fun createOrder(
        orderCode: String,
        name: String,
        planId: String
    ): Observable<String> {
        return cloudService.getWechatAutoRenewInfo(orderCode, name, planId)
    }

    fun getWechatPay(orderCode: String): Observable<WechatPayInfo> {
        return cloudService.getWechatPayInfo(orderCode)
    }

    fun createWechatPay(
        orderCode: String,
        name: String,
        planId: String
    ): Observable<WechatPayInfo> {
        return cloudService.getWechatRenewPayInfo(orderCode, name, planId)
    }


    /**
     * When platform is "kangjia", it opens only the not-ready route and leaves purchasing
     * unchanged.
     */
    fun openCloudWebView() {
        if (platform == "kangjia") {
            ARouter.getInstance().build("/cloud/not_ready").navigation();
            return
        }
        purchasing = true
        // The purchase path is a format string that receives 1 when the last checkNewUser result
        // was a new user and 0 otherwise.
        val format =
            String.format(appParams.get(CloudConfig.PARAMS.getPurchasePathKey()), if (newUser) 1 else 0)
        Log.d("CLoud", "------------ path = $format")
        // Server location CHINA picks /cloud/webview_china; any other location picks
        // /cloud/webview. Every open method here below that shows a web page uses the same choice.
        val withString = ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString("path", format)
        withString.navigation()
        // The cloudPurchase_visit event is reported in real time after navigation.
        // openPurchasePage and openOldPersonPage report the same event.
        yiStatistic.newBuilder(BaseApplication.getInstance())
            .setEventName("cloudPurchase_visit")
            .setRealtime(true)
            .report()
    }

    /**
     * nickName is URL-encoded as UTF-8, but uid is appended as given, so a uid with query
     * characters would change the query.
     */
    fun openCloudWebViewWithName(
        uid: String,
        nickName: String
    ) {
        purchasing = false
        val path = StringBuilder(appParams.get(CloudConfig.PARAMS.getDevicePathKey()))
            .append("?name=")
            .append(URLEncoder.encode(nickName, "utf-8"))
            .append("&uid=").append(uid)
            .toString()
        ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString("path", path)
            .navigation()
    }

    /**
     * Opens the new-purchase path as stored, without the new-user flag that openCloudWebView adds.
     */
    fun openPurchasePage() {
        if (platform == "kangjia") {
            ARouter.getInstance().build("/cloud/not_ready").navigation();
            return
        }
        purchasing = true
        AppLogger.debug("payment is new buy")
        ARouter.getInstance()
            .build(
                if (httpEngine.serverInfo
                        .serverLocation === ServerInfo.ServerLocation.CHINA
                ) "/cloud/webview_china" else "/cloud/webview"
            )
            .withString("path", appParams.get(CloudConfig.PARAMS.getNewPurchasePathKey()))
            .navigation()
        AppLogger
            .debug("===连接=" + appParams.get(CloudConfig.PARAMS.getNewPurchasePathKey()))
        yiStatistic.newBuilder(BaseApplication.getInstance())
            .setEventName("cloudPurchase_visit")
            .setRealtime(true)
            .report()
    }

    /**
     * Also the target of claimFreeCloud.
     */
    fun openPlanPage() {
        ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString("path", appParams.get(CloudConfig.PARAMS.getPlanPathKey()))
            .navigation()
    }

    /**
     * orderCode is appended straight after the stored path with no separator or encoding, so the
     * stored path must end where the code belongs.
     */
    fun openOrderPage(orderCode: String) {
        ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString(
                "path",
                appParams.get(CloudConfig.PARAMS.getOrderPathKey()) + orderCode
            )
            .navigation()
    }

    /**
     * Unlike the purchase pages, this leaves purchasing as it was.
     */
    fun openOldPersonPage() {
        if (platform == "kangjia") {
            ARouter.getInstance().build("/cloud/not_ready").navigation();
            return
        }
        AppLogger.debug("goToOldPerson")
        ARouter.getInstance()
            .build(
                if (httpEngine.serverInfo
                        .serverLocation === ServerInfo.ServerLocation.CHINA
                ) "/cloud/webview_china" else "/cloud/webview"
            )
            .withString("path", appParams.get(CloudConfig.PARAMS.getOldUserPathKey()))
            .navigation()
        AppLogger
            .debug("===连接 111=" + appParams.get(CloudConfig.PARAMS.getOldUserPathKey()))
        yiStatistic.newBuilder(BaseApplication.getInstance())
            .setEventName("cloudPurchase_visit")
            .setRealtime(true)
            .report()
    }

    fun openRenewPage() {
        ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString("path", appParams.get(CloudConfig.PARAMS.getRenewPathKey()))
            .navigation()
    }

    fun openHelpPage() {
        ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString("path", appParams.get(CloudConfig.PARAMS.getHelpPathKey()))
            .navigation()
    }

    /**
     * Clears purchasing like openCloudWebViewWithName. orderCode and skuId go into the query
     * unencoded.
     */
    fun openSkuPage(orderCode: String, skuId: String) {
        purchasing = false
        val path = StringBuilder(appParams.get(CloudConfig.PARAMS.getSkuPathKey()))
            .append("?orderCode=").append(orderCode)
            .append("&skuId=").append(skuId)
            .toString()
        ARouter.getInstance().build(
            if (httpEngine.serverInfo
                    .serverLocation === ServerInfo.ServerLocation.CHINA
            ) "/cloud/webview_china" else "/cloud/webview"
        )
            .withString("path", path)
            .navigation()
    }

    fun openDeviceStore() {
        ARouter.getInstance().build("/device/store").navigation()
    }

    fun isServiceLoaded(): Boolean {
        return serviceLoaded
    }

    fun hasInService(): Boolean {
        return hasInService
    }

    /**
     * Fills the lateinit fields (all but updateDeviceListListener) from the host's AppComponent,
     * with the values the cloud component injected: platform is its base URL value and
     * cloudService is made from httpEngine's Retrofit. It must run before any method that uses
     * cloudService, httpEngine or appParams.
     */
    fun registerEventBus() {
        val appComponent = BaseApplication.getInstance().appComponent
        httpEngine = appComponent.getHttpEngine()
        cloudService = CloudService(httpEngine.baseHttp.retrofit.create(CloudApi::class.java), httpEngine)
        appParams = appComponent.appParams
        platform = appComponent.getBaseUrl()
        yiStatistic = appComponent.getBuilderProvider()
        userDataSource = appComponent.account
    }

    /**
     * Returns the same flag as isPurchaseInProgress.
     */
    fun isPurchasing(): Boolean {
        return purchasing
    }

    fun hasNewUser(): Boolean {
        return newUser
    }

    fun isPurchaseInProgress(): Boolean {
        return purchasing
    }

    /**
     * On the other platform the answer is shouldShowOldCloud. On the China server it is true only
     * with no plan in service. Elsewhere a trial user always gets true, and anyone else gets
     * shouldShowOldCloud.
     */
    fun shouldShowNewCloud(): Boolean {
        if (CloudConfig.PARAMS.getName() == CloudConfig.PARAMS.getOtherPlatform()) {
            return shouldShowOldCloud()
        }

        return if (httpEngine.serverInfo.serverLocation === ServerInfo.ServerLocation.CHINA) {
            !hasInService
        } else {
            if (shouldUseTrialFlow()) {
                true
            } else {
                shouldShowOldCloud()
            }
        }
    }

    /**
     * Each branch returns !hasInService, so the result depends only on the last plan list.
     */
    fun shouldShowOldCloud(): Boolean {
        if (CloudConfig.PARAMS.getName() == CloudConfig.PARAMS.getOtherPlatform()) {
            return !hasInService

        }
        return if (httpEngine.serverInfo.serverLocation === ServerInfo.ServerLocation.CHINA) {
            !hasInService
        } else {

            !hasInService
        }
    }

    /**
     * The only forced false is the other platform on the China server. In every other case it
     * returns the last checkTrialUser result.
     */
    fun shouldUseTrialFlow(): Boolean {
        if (CloudConfig.PARAMS.getName() == CloudConfig.PARAMS.getOtherPlatform()) {
            if (httpEngine.serverInfo.serverLocation === ServerInfo.ServerLocation.CHINA) {
                return false;
            }
        }
        return trialNewUser
    }

    /**
     * Chooses the platform to send. When PARAMS is the default platform, it sends the alternate
     * one only if the platform field equals it and the default one otherwise. Any other PARAMS
     * name sends the other platform. queryServiceList chooses the same way.
     */
    fun activateChargeCard(password: String, uid: String?): Observable<String> {
        var platForm: String = CloudConfig.PARAMS.getDefaultPlatform()
        if (CloudConfig.PARAMS.getName() == CloudConfig.PARAMS.getDefaultPlatform()) {
            if (platform == CloudConfig.PARAMS.getAlternatePlatform()) {
                platForm = CloudConfig.PARAMS.getAlternatePlatform()
            }
        } else {
            platForm = CloudConfig.PARAMS.getOtherPlatform()
        }

        return cloudService.postChargeCard(password, platForm, uid)
    }

    fun queryCloudStatus(uid: String): Observable<String> {
        return cloudService.activateDeviceCloud(uid)
    }

    fun queryChargeCardInfo(password: String): Observable<ChargeCardInfo> {
        return cloudService.queryChargeCard(password)
    }

    fun isCloudReady(): Boolean {
        return cloudReady
    }

    /**
     * A success caches the info under uid. An OkHttpException with errorCode 50004 removes the
     * cached entry, so getDeviceCloudInfo returns null and getMaxVideoDays falls back to 31 for
     * that uid.
     */
    fun queryDeviceCloud(uid: String): Observable<DeviceCloudInfo> {
        return cloudService.queryDeviceCloudInfo(uid)
            .observeOn(Schedulers.io())
            .doOnError(Consumer<Throwable> { error ->
                if (error is OkHttpException) {
                    if (error.errorCode == 50004) {
                        synchronized(CloudRepository::class.java) { deviceCloudMap.remove(uid) }
                    }
                }
            })
            .doOnNext(Consumer<DeviceCloudInfo> { info ->
                synchronized(CloudRepository::class.java) { deviceCloudMap[uid] = info }
            })
    }

    fun isDataReady(): Boolean {
        return dataReady
    }

    /**
     * Each list replaces the whole cache: devices missing from the response lose their entry.
     * Entries are keyed by each item's eiNumber, so lookups by uid match only where that value is
     * the uid.
     */
    fun queryDeviceList(): Observable<List<CloudDeviceInfo>> {
        return cloudService.queryDeviceCloudList()
            .observeOn(Schedulers.io())
            .map(object : Function<List<CloudDeviceInfo>, List<CloudDeviceInfo>> {
                override fun apply(list: List<CloudDeviceInfo>): List<CloudDeviceInfo> {
                    synchronized(CloudRepository::class.java) {
                        deviceCloudMap.clear()
                        for (cloudDeviceInfo in list) {
                            deviceCloudMap[cloudDeviceInfo.eiNumber] = cloudDeviceInfo.deviceCloudStatus
                        }

                        return list
                    }
                }
            })
    }

    fun getVideoCount(uid: String, start: Long, end: Long): Observable<String> {
        return cloudService.deleteCloudVideo(uid, start, end)
    }

    /**
     * Besides returning the in-service plans of skuId, this refreshes currentService,
     * emptyService, serviceLoaded and hasInService. It does not touch the serviceList field.
     */
    fun queryServiceList(skuId: Long): Observable<List<ServiceInfo>> {
        val platform: String
        platform = if (CloudConfig.PARAMS.getName() == CloudConfig.PARAMS.getDefaultPlatform()) {
            if (this.platform == CloudConfig.PARAMS.getAlternatePlatform()) {
                CloudConfig.PARAMS.getAlternatePlatform()
            } else {
                CloudConfig.PARAMS.getDefaultPlatform()
            }
        } else {
            CloudConfig.PARAMS.getOtherPlatform()
        }

        return cloudService.queryServiceList(platform)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(object : Function<MutableList<ServiceInfo>, List<ServiceInfo>> {
                override fun apply(serviceInfos: MutableList<ServiceInfo>): List<ServiceInfo> {
                    // This local shadows the serviceList field, so the field that
                    // findAvailableService and findFreeService scan keeps its old contents.
                    var serviceList: List<ServiceInfo> = ArrayList<ServiceInfo>()
                    var dcInService = false
                    currentService = null
                    emptyService = null
                    serviceLoaded = false
                    // Each field is rewritten in list order, so when several plans qualify, the
                    // last one wins for currentService and emptyService.
                    for (info in serviceInfos) {
                        serviceLoaded = true
                        if (info.isInService && (info.uidList == null || info.uidList
                                .isEmpty())
                        ) {
                            currentService = info
                        }

                        if (info.isInService) {
                            dcInService = true
                        }

                        // Skipped plans are auto-renewing ones not canceled or expired, ones
                        // already ended, and ones with 7 days or more left. A plan ending in 3
                        // days without auto-renew becomes emptyService; one ending in 8 days does
                        // not.
                        if (info.isAutoRenew && !info.isCanceledOrExpired
                            || info.endTime <= System.currentTimeMillis()
                            || info.endTime - System.currentTimeMillis() >= MAX_TIP_DIFF
                        ) continue
                        emptyService = info
                    }

                    AppLogger.debug("emptyService = $currentService")
                    hasInService = dcInService
                    // The response list is reversed in place, so the returned plans come in the
                    // opposite order from the server.
                    serviceInfos.reverse()
                    for (info in serviceInfos) {
                        if (info.skuId == skuId && info.isInService) {
                            (serviceList as MutableList<ServiceInfo>).add(info)
                        }
                    }

                    return serviceList
                }
            })
    }

    fun queryBusinessOrder(businessOrderCode: String): Observable<String> {
        return cloudService.deleteService(businessOrderCode)
    }

    fun queryOrderDetail(orderCode: String): Observable<String> {
        return cloudService.getOrderDetail(orderCode)
    }

    fun getCurrentServiceInfo(): ServiceInfo? {
        return currentService
    }

    /**
     * Runs the same state refresh as queryServiceList, but sends a fixed platform list for the
     * default platform or the PARAMS name otherwise. It also replaces the serviceList field with
     * the whole response.
     */
    fun queryAllServiceList(): Observable<MutableList<ServiceInfo>> {
        return cloudService.queryServiceList(if (CloudConfig.PARAMS.getName() == CloudConfig.PARAMS.getDefaultPlatform()
        ) "yihome,kami,yilife" else CloudConfig.PARAMS.getName())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).map(object : Function<MutableList<ServiceInfo>, MutableList<ServiceInfo>> {
                override fun apply(list: MutableList<ServiceInfo>): MutableList<ServiceInfo> {
                    currentService = null
                    emptyService = null
                    var dcInService = false
                    serviceLoaded = false
                    for (serviceInfo in list) {
                        serviceLoaded = true
                        if (serviceInfo.isInService && (serviceInfo.uidList == null || serviceInfo.uidList
                                .isEmpty())
                        ) {
                            currentService = serviceInfo
                        }

                        if (serviceInfo.isInService) {
                            dcInService = true
                        }

                        if (serviceInfo.isAutoRenew && !serviceInfo.isCanceledOrExpired
                            || serviceInfo.endTime <= System.currentTimeMillis()
                            || serviceInfo.endTime - System.currentTimeMillis() >= MAX_TIP_DIFF
                        ) continue
                        emptyService = serviceInfo
                    }

                    AppLogger.debug("------------------emptyService = $currentService")
                    hasInService = dcInService
                    // Clearing before addAll means an empty response leaves serviceList empty, and
                    // findAvailableService and findFreeService then return null.
                    serviceList.clear()
                    serviceList.addAll(list)
                    return list
                }
            })
    }

    /**
     * freeCloudMap is cleared before refill, so uids missing from this response drop out of the
     * cache entirely. Inactive entries are stored as null, as fetchFreeCloudInfo does.
     */
    fun queryFreeCloudList(uids: String): Observable<MutableList<FreeCloudInfo>> {
        return cloudService.getActiveInfo(uids)
            .observeOn(Schedulers.io()).map(object : Function<MutableList<FreeCloudInfo>, MutableList<FreeCloudInfo>> {
                override fun apply(listResult: MutableList<FreeCloudInfo>): MutableList<FreeCloudInfo> {
                    freeCloudMap.clear()
                    for (cloudInfo in listResult) {
                        freeCloudMap[cloudInfo.uid] = if (!cloudInfo.shouldActive()) null else cloudInfo
                    }

                    return listResult
                }
            })
    }

    fun setCloudReady(cloudReady: Boolean) {
        this.cloudReady = cloudReady
    }

    private class VideoUrlLogMapper(
        private val quality: Int
    ) : Function<HashMap<String, String>, String?> {
        override fun apply(urlMap: HashMap<String, String>): String? {
            AppLogger.infoTagged("CloudRepository", "get cloud video info url")
            // Quality 16 falls back to viewUrl when the X16 url is missing or empty. Quality 4
            // falls back to viewUrl when the X4 url is missing. Any other value uses viewUrl.
            return if (quality == 16) {
                val urlX16 = urlMap["viewUrlX16"]
                if (TextUtils.isEmpty(urlX16)) {
                    return urlMap["viewUrl"]
                }
                urlX16
            } else if (quality == 4) {
                urlMap["viewUrlX4"] ?: urlMap["viewUrl"]
            } else urlMap["viewUrl"]
        }
    }

    /**
     * An inner class so its source can read httpEngine. Each subscription to the returned
     * Observable starts a new PlaylistLoader download.
     */
    inner class VideoParseMapper(
        private val uid: String,
        private val forceReload: Boolean,
        private val allowLocal: Boolean,
        private val quality: Int,
        private val start: Int

    ) : Function<String?, Observable<Map<String, Any?>>> {


        @Throws(Exception::class)
        override fun apply(videoUrl: String): Observable<Map<String, Any?>> {
            return Observable.create(VideoParseSource(videoUrl))
        }

        inner class VideoParseSource(
            val videoUrl: String?
        ) : ObservableOnSubscribe<Map<String, Any?>> {

            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<Map<String, Any?>>) {
                // The server location is passed through to PlaylistLoader along with the other
                // arguments, and the callback bridges its result into the emitter.
                PlaylistLoader.getInstance().downloadPlaylist(
                    uid, videoUrl, forceReload, allowLocal,
                    quality, httpEngine.serverInfo
                        .serverLocation, VideoParseCallback(emitter)
                )
            }

            inner class VideoParseCallback(private val emitter: ObservableEmitter<Map<String, Any?>>) : PlaylistLoader.ParseCallback<CloudVideoParser?> {


                /**
                 * Turns each parsed range into a SeekBarEvent whose endTime is start + length, in
                 * the parser's units. A range starting at 1000 with length 60 ends at 1060. A null
                 * parser gives an empty event list.
                 */
                override fun onSuccess(parser: CloudVideoParser?) {
                    val ranges: Iterable<CloudVideoParser.Range>? = parser?.getRanges()
                    val events: MutableMap<String, Any?> = HashMap<String, Any?>()
                    val duration: MutableList<SeekBarEvent> = ArrayList<SeekBarEvent>()

                    if (ranges != null) {
                        for (range in ranges) {
                            val seekBarEvent = SeekBarEvent()
                            seekBarEvent.startTime = range.start
                            seekBarEvent.duration = range.length
                            seekBarEvent.endTime = range.start + range.length
                            duration.add(seekBarEvent)
                        }
                    }

                    // The map always holds "date_index", "url" and "events". "parser" is present
                    // only when the parser is not null, so readers must allow it to be missing.
                    events["date_index"] = start
                    events["url"] = videoUrl
                    events["events"] = duration
                    if (parser != null) {
                        events["parser"] = parser
                    }
                    emitter.onNext(events)
                }

                override fun onError(errorCode: Int) {

                    // RxJava hands an onError after disposal to the global error handler, so the
                    // check drops the error when nobody is listening.
                    if (!emitter.isDisposed) {
                        emitter.onError(OkHttpException(errorCode, "video parse error"))
                    }
                }
            }
        }

    }

    /**
     * Picks the url the same way VideoUrlLogMapper does, but without its log line.
     */
    private class QualityUrlMapper(
        private val quality: Int
    ) : Function<HashMap<String, String>, String?> {
        override fun apply(urlMap: HashMap<String, String>): String? {
            return if (quality == 16) {
                val urlX16 = urlMap["viewUrlX16"]
                if (TextUtils.isEmpty(urlX16)) {
                    return urlMap["viewUrl"]
                }
                urlX16
            } else if (quality == 4) {
                urlMap["viewUrlX4"] ?: urlMap["viewUrl"]
            } else urlMap["viewUrl"]
        }
    }

    /**
     * The companion's instance is created once, on first access to InstanceHolder.
     */
    private class InstanceHolder private constructor() {
        companion object {
            val instance = CloudRepository()
        }
    }

    /**
     * Converts the day list for one uid into CloudVideoDay entries. It stores them in videoDaysMap
     * before calling the callback, so a cache lookup made from onSuccess already sees them.
     */
    private class DaysSaver(
        private val uid: String,
        private val instance: CloudRepository,
        todayTimeStamp: Long,
        private val callback: PlaylistLoader.ParseCallback<List<CloudVideoDay>?>
    ) : Function<List<QuickViewDay>, Unit> {

        override fun apply(days: List<QuickViewDay>) {

            saveDays(days)
        }

        private fun saveDays(result: List<QuickViewDay>) {
            // A HashSet is used, so the stored list and the list passed to the callback come in no
            // set order, not the server's order.
            val videoDays: MutableSet<CloudVideoDay> = HashSet<CloudVideoDay>()

            for (day in result) {
                val cloudVideoDay = CloudVideoDay()
                cloudVideoDay.timeStamp = day.getTs()
                cloudVideoDay.isHasVideo = true
                videoDays.add(cloudVideoDay)
            }

            instance.videoDaysMap[uid] = videoDays.toList()
           callback.onSuccess(videoDays.toList())
        }
    }

    /** Whether the settings page offers to unlock cloud storage: the account has no active service. */
    fun shouldShowUnlock(): Boolean {
        return !hasInService
    }

    // --- the device list's ---

    /** Starts the free cloud trial of the camera uid; its free-cloud state is read again after. */
    fun activateFreeCloud(uid: String, nickName: String) {
        // The flatMap reruns fetchFreeCloudInfo after activation so freeCloudMap picks up the new
        // state. Errors are only printed, and the subscription is not kept.
        cloudService.activateDeviceCloud(uid)
            .flatMap { fetchFreeCloudInfo(uid) }
            .subscribe({ }, { it.printStackTrace() })
    }

    /** The account holds a plan that no camera uses yet. */
    fun canClaimFreeCloud(): Boolean = findFreeService() != null

    /** A plan no camera uses is given to a camera on the plan page. */
    fun claimFreeCloud() {
        openPlanPage()
    }

    /** The cloud card offers to unlock a plan when one is free. */
    fun isUnlockAvailable(): Boolean = canClaimFreeCloud()
}
