/*
 * Drives the e911 flow for a camera from one shared instance. handleE911Click reads the service
 * record's state and progress to pick a destination: a purchase page, an auth web page, address
 * entry, the service page or an alert. An alert goes through resolveAddress, which looks for the
 * camera's uid in the cached address list, filling that list from the server first when it is
 * empty, then either opens the address dialog or calls sendAlert. e911Info is filled by
 * fetchE911Info once subscribed; until then the status checks return false and handleE911Click
 * does nothing. testBuyUrl and finishOnAuth are one-shot flags cleared when used.
 */
package com.syvolin.cloud.e911

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.component.AppParams
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.e911.api.E911Repository
import com.syvolin.cloud.e911.AddressDeviceList
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.fragment.E911DialogFragment
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class E911Manager private constructor() {

    /**
     * The holder object is initialized on first access, so the manager is created once, lazily,
     * under the JVM's class-initialization locking.
     */
    private object ManagerHolder {
        val manager = E911Manager()
    }

    companion object {
        @JvmField
        val instance = ManagerHolder.manager

        /** The same manager, under the name the player and alert screens use. */
        @JvmField
        val INSTANCE = ManagerHolder.manager
    }

    /**
     * None of these are assigned in this class; reading one before it is set throws
     * UninitializedPropertyAccessException. platform is compared with the configured e911 platform
     * when a purchase page is chosen.
     */
    lateinit var e911Service: E911Repository
    lateinit var deviceDataSource: DeviceManager
    lateinit var yiStatistic: BuilderProvider
    lateinit var appParams: AppParams
    lateinit var user: Account
    lateinit var platform: String

    /**
     * Local cache of addresses, each carrying the online devices matched to it. resolveAddress
     * asks the server only while it is empty, and setAddressList replaces it wholesale.
     */
    val addressList = mutableListOf<AddressInfo>()
    /**
     * Last record cached by fetchE911Info; null makes the status checks false and makes
     * handleE911Click return early.
     */
    var e911Info: E911Info? = null
    /**
     * One-shot override set by setTestBuyUrl; the next buy click uses the fixed test URL and
     * clears it.
     */
    private var testBuyUrl = false
    /**
     * One-shot flag set by setFinishOnAuth; a successful auth-URL fetch finishes the calling
     * activity and clears it.
     */
    private var finishOnAuth = false

    private fun dismissLoading(activity: BaseActivity) {
        activity.dismissLoading()
    }

    private fun showLoading(activity: BaseActivity) {
        activity.showLoading()
    }

    private fun showErrorMessage(activity: BaseActivity, resId: Int) {
        activity.helper.showMessage(resId)
    }

    /**
     * fromEntry 2 reports the live-view event names and 1 the alarm ones; with 2, a found address
     * opens the dialog prefilled instead of sending an alert. A uid matches only when its device
     * sits in some address's deviceList.
     */
    private fun resolveAddress(baseActivity: BaseActivity, uid: String?, callback: AlertCallback?, fromEntry: Int) {
        if (addressList.isEmpty()) {
            //如果本地维护的地址列表为空，先去从远程获取一遍，填充本地的地址列表
            showLoading(baseActivity)

            //地址结合
            val remoteAddressList: MutableList<AddressInfo> = mutableListOf()

            // Addresses and their device lists come from two requests chained by flatMap; the
            // first result is kept in remoteAddressList so the map step can join the two by
            // addressId.
            e911Service.queryAddresses()
                .flatMap(Function { addressList: List<AddressInfo> ->
                    remoteAddressList.clear()
                    remoteAddressList.addAll(addressList)

                    return@Function e911Service.getAddressDevices()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(Function<List<AddressDeviceList>, AddressInfo> { deviceList ->
                    var deviceStatus: DeviceStatus?
                    for (address in remoteAddressList) {
                        // Each address gains only the devices that deviceDataSource knows and
                        // reports online. For example, address 5 listing u1 (online) and u2
                        // (offline) ends with deviceList [u1], so a lookup for u2 finds nothing.
                        // This join runs on the main thread because of the observeOn before it.
                        for (device in deviceList) {
                            if (address.addressId == device.addressId) {
                                //no device from this address
                                if (device.devices == null) {
                                    // A null devices list is replaced with an empty one so the !!
                                    // below cannot throw.
                                    device.devices = mutableListOf()
                                }
                                for (dev in device.devices!!) {
                                    deviceStatus = deviceDataSource.findDevice(dev.uid)
                                    //device exist in devList
                                    if (deviceStatus != null) {
                                        if (deviceStatus.isOnline) {
                                            address.deviceList.add(dev)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The joined list becomes the cache even when uid is not in it, so later calls
                    // take the local path.
                    setAddressList(remoteAddressList)

                    // The first address whose device list contains uid wins; otherwise a fresh
                    // AddressInfo is returned, which onNext treats as not found when its addressId
                    // is 0.
                    for (address in addressList) {
                        for (dev in address.deviceList) {
                            if (dev.uid == uid) {
                                return@Function address
                            }
                        }
                    }

                    return@Function AddressInfo()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(baseActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : ResultObserver<AddressInfo>() {
                    override fun onNext(resultAddress: AddressInfo) {
                        // No address holds this uid, so the entry event is reported and the dialog
                        // opens with only the uid, for the user to enter an address.
                        if (resultAddress.addressId == 0) {
                            dismissLoading(baseActivity)
                            AppLogger.impl.debug("get from server and no address")
                            //远程也没找到此设备对应的地址，显示输入地址的对话框
                            if (fromEntry == 2) {
                                yiStatistic.newBuilder(baseActivity)
                                    .setEventName("e911_select_address_from_live")
                                    .report()
                            } else if (fromEntry == 1) {
                                yiStatistic.newBuilder(baseActivity)
                                    .setEventName("e911_select_address_from_alarm")
                                    .report()
                            }

                            val bundle = Bundle()
                            bundle.putString("uid", uid)
                            val fragment = E911DialogFragment.obtain()
                            fragment.withResultListener(callback)
                            fragment.withArguments(bundle)
                            fragment.show(baseActivity.supportFragmentManager)
                        } else {
                            AppLogger.impl.debug("get from server and found address ${resultAddress.addressId}")
                            //远程找到设备对应的地址，显示输入地址的对话框
                            if (fromEntry == 2) {
                                dismissLoading(baseActivity)
                                val bundle = Bundle()
                                bundle.putString("uid", uid)
                                bundle.putSerializable("GOOGLE_ADDRESS", resultAddress)
                                val fragment = E911DialogFragment.obtain()
                                fragment.withResultListener(callback)
                                fragment.withArguments(bundle)
                                fragment.show(baseActivity.supportFragmentManager)
                            } else {
                                sendAlert(baseActivity, uid, resultAddress, callback)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A failure in either request or in the join hides loading and shows the
                        // network error; the cache stays empty, so the next call asks the server
                        // again.
                        super.onError(e)
                        dismissLoading(baseActivity)
                        AppLogger.impl.error("get address failed $e")
                        showErrorMessage(baseActivity, R.string.network_failed_request)
                    }
                })
        } else {
            // Local path: the inner break leaves only the device loop, and found is checked after
            // each address, so the first matching address is used.
            var found = false
            //先在本地找，如果本地维护的地址列表中已经找到了这个设备，直接显示输入地址的对话框
            for (address in addressList) {
                for (dev in address.deviceList) {
                    if (dev.uid == uid) {
                        found = true
                        break
                    }
                }
                if (found) {
                    AppLogger.impl.debug("get local server and found address ${address.addressId}")
                    if (fromEntry == 2) {
                        dismissLoading(baseActivity)
                        val bundle = Bundle()
                        bundle.putString("uid", uid)
                        bundle.putSerializable("GOOGLE_ADDRESS", address)
                        val fragment = E911DialogFragment.obtain()
                        fragment.withResultListener(callback)
                        fragment.withArguments(bundle)
                        fragment.show(baseActivity.supportFragmentManager)
                        return
                    }

                    // Loading is shown here because nothing on this path has shown it yet;
                    // sendAlert hides it when the request ends.
                    showLoading(baseActivity)
                    sendAlert(baseActivity, uid, address, callback)
                    return
                }
            }

            // Reached only when no cached address holds uid, so the entry event is reported and
            // the blank dialog opens.
            if (fromEntry == 2) {
                yiStatistic.newBuilder(baseActivity)
                    .setEventName("e911_select_address_from_live")
                    .report()
            } else if (fromEntry == 1) {
                yiStatistic.newBuilder(baseActivity)
                    .setEventName("e911_select_address_from_alarm")
                    .report()
            }

            if (!found) {
                val bundle = Bundle()
                bundle.putString("uid", uid)
                val fragment = E911DialogFragment.obtain()
                fragment.withResultListener(callback)
                fragment.withArguments(bundle)
                fragment.show(baseActivity.supportFragmentManager)
            }
        }
    }

    private fun sendAlert(activity: BaseActivity, uid: String?, address: AddressInfo, callback: AlertCallback?) {
        // uid must be non-null here, or !! throws NullPointerException. The subscription is tied
        // to the activity's lifecycle, so a response arriving after that scope ends is dropped.
        e911Service.sendE911Alert(uid!!, address.addressId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : ResultObserver<String>() {
                override fun onNext(result: String) {
                    AppLogger.impl.debug("send e911 alert result $result")
                    // The callback runs before loading is hidden, on success and on error alike.
                    callback?.onSuccess()
                    dismissLoading(activity)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    AppLogger.impl.error("send e911 alert error $e")
                    callback?.onError()
                    dismissLoading(activity)
                }
            })
    }

    fun addAddress(addressInfo: AddressInfo) {
        // Appends as given, with no duplicate check by addressId.
        addressList.add(addressInfo)
    }

    fun setAddressList(addressInfoList: List<AddressInfo>) {
        // Clearing first makes this a replacement; passing addressList itself would leave it
        // empty.
        addressList.clear()
        addressList.addAll(addressInfoList)
    }

    /**
     * False without a record; otherwise true for any state except 10 and 20. For example, 0 or 30
     * give true and 20 gives false.
     */
    fun isServiceActive() =
        e911Info?.let {
            it.service.state != 10 && it.service.state != 20
        } ?: false

    /**
     * True only when the record's state is 20, the state handleE911Click treats as the running
     * service.
     */
    fun isInUsing() =
        e911Info?.let {
            it.service.state == 20
        } ?: false

    /**
     * 处理指定设备的e911业务
     */
    fun handleE911Click(baseActivity: BaseActivity, uid: String?, callback: AlertCallback?, fromEntry: Int) {
        // Without a cached record nothing happens, so fetchE911Info must have delivered first.
        if (e911Info == null) {
            AppLogger.impl.debug("no e911 info, return directly")
            return
        }
        when (e911Info!!.service.state) {
            // States 0 and 10 lead to a purchase page. The URL comes from app params unless the
            // one-shot test flag swaps in the fixed test URL, which gets a test query in
            // CloudFacade test mode.
            0, 10 -> {
                AppLogger.impl.debugMessage("e911 state to buy")
                //购买页面
                var url = appParams.get(CloudConfig.PARAMS.e911BuyUrlKey())
                if (testBuyUrl) {
                    url = "https://app.vendor.example/#/toE911Buy${if (CloudFacade.testMode) "?test=false" else ""}"
                }
                // Cleared on every buy click, so the test URL applies to one click only.
                testBuyUrl = false

                //没有配置服务，跳转到套餐购买页面
                if (!CloudRepository.getInstance().hasInService()
                    && platform != CloudConfig.PARAMS.e911Platform()
                    && CloudFacade.moduleConfig.platform != CloudConfig.PARAMS.e911Code()) {
                    // Taken only when the user has no cloud service in use and neither the
                    // manager's platform nor the module config platform matches the e911 values;
                    // otherwise the e911 web view loads url.
                    AppLogger.impl.debugMessage("e911 go to buy")
                    CloudRepository.getInstance().openPurchasePage()
                } else {
                    AppLogger.impl.debugMessage("e911 go to e911 buy")
                    ARouter.getInstance().build("/e911/webview")
                        .withString("path", url)
                        .navigation()
                }
                // The pay-page event is reported after navigating, only for live (2) or alarm (1)
                // entries.
                if (fromEntry == 2) {
                    yiStatistic.newBuilder(baseActivity)
                        .setEventName("pay_page_from_live")
                        .report()
                } else if (fromEntry == 1) {
                    yiStatistic.newBuilder(baseActivity)
                        .setEventName("pay_page_from_alarm")
                        .report()
                }
            }

            // In state 20, progress picks the destination: 0 fetches an auth URL, 1 opens address
            // entry, and anything else sends an alert or opens the service page.
            20 -> {
                AppLogger.impl.debugMessage("e911 state inusing")

                //这种情况，判断当前e911服务的进度，来决定跳转的目的地
                when (e911Info!!.progress) {
                    //未授权
                    0 -> {
                        // The auth URL opens in the e911 web view. When finishOnAuth is set, the
                        // calling activity is finished first; on failure, it is finished after the
                        // error message.
                        showLoading(baseActivity)
                        e911Service.getE911AuthUrl()
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(baseActivity)))
                            .subscribe(object : ResultObserver<E911AuthInfo>() {
                                override fun onNext(t: E911AuthInfo) {
                                    dismissLoading(baseActivity)
                                    AppLogger.impl.debugMessage("e911 to auth page")
                                    if (finishOnAuth) {
                                        finishOnAuth = false
                                        baseActivity.finish()
                                    }
                                    ARouter.getInstance().build("/e911/webview")
                                        .withString("path", t.authorizeUrl)
                                        .navigation()
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading(baseActivity)
                                    AppLogger.impl.error("get e911 auth url error $e")
                                    showErrorMessage(baseActivity, R.string.network_failed_request)
                                    baseActivity.finish()
                                }
                            })
                    }

                    //未确认
                    1 -> {
                        AppLogger.impl.debugMessage("e911 state enter address")
                        //为当前服务填入地址确认
                        ARouter.getInstance().build("/e911/emergencyResponse").navigation()
                        // The service page is opened before address entry, and address entry gets
                        // NEW_PAYMENT set to true.
                        ARouter.getInstance().build("/e911/enterAddress")
                            .withBoolean("NEW_PAYMENT", true)
                            .navigation()
                    }

                    //已经完成
                    else -> {
                        // With a uid, the pay-page event is reported and the alert path runs
                        // through resolveAddress; without one, the service page opens instead.
                        if (!TextUtils.isEmpty(uid)) {
                            AppLogger.impl.debugMessage("e911 state send alert")
                            if (fromEntry == 2) {
                                yiStatistic.newBuilder(baseActivity)
                                    .setEventName("pay_page_from_live")
                                    .report()
                            } else if (fromEntry == 1) {
                                yiStatistic.newBuilder(baseActivity)
                                    .setEventName("pay_page_from_alarm")
                                    .report()
                            }
                            resolveAddress(baseActivity, uid, callback, fromEntry)
                        } else {
                            AppLogger.impl.debugMessage("e911 state to main page")
                            ARouter.getInstance().build("/e911/emergencyResponse").navigation()
                        }
                    }
                }
            }

            else -> {
                //进入服务管理页
                ARouter.getInstance().build("/e911/emergencyResponse").navigation()
            }
        }
    }

    /**
     * Returns the state request with a step that caches each result in e911Info on the io
     * scheduler; nothing is cached until the caller subscribes.
     */
    fun fetchE911Info() =
        e911Service.getE911State()
            .observeOn(Schedulers.io())
            .map(Function<E911Info, E911Info> {
                this.e911Info = it
                return@Function it
            })

    fun setTestBuyUrl(test: Boolean) {
        testBuyUrl = test
    }

    fun setFinishOnAuth(finish: Boolean) {
        finishOnAuth = finish
    }

    /**
     * Both the profile's country (US) and its server region (USA) must match; either one alone
     * gives false.
     */
    fun isUsUser() = user.profile.country == "US" && user.profile.region == "USA"

    /**
     * True while the service is in state 20 and progress is anything but 2, for example 0 or 1;
     * false with no record.
     */
    fun isAlertInProgress() = e911Info?.let { it.progress != 2 && isInUsing() } ?: false

    fun register() {
        // Needs E911Initializer.e911Component already built, or the lateinit read throws; the
        // component receives this manager.
        E911Initializer.e911Component.visitCloudEvent(this)
    }

    /**
     * onSuccess runs after the alert request returns a result, onError when it fails.
     */
    interface AlertCallback {
        fun onSuccess()
        fun onError()
    }

    /** Whether the emergency (Noonlight) service is offered to this user: US accounts. */
    fun isSupported() = isUsUser()

    /** Whether the user's Noonlight service is active. */
    fun hasNoonlight() = isServiceActive()

    /** Asks Noonlight for help for camera uid (the warning dialog's name for handleE911Click). */
    fun openNoonlight(baseActivity: BaseActivity, uid: String?, callback: AlertCallback?, fromEntry: Int) =
        handleE911Click(baseActivity, uid, callback, fromEntry)
}
