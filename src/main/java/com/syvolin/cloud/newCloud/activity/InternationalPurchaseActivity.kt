/*
 * Hosts purchase web pages at the /cloud/webview route and gives them a JS bridge, PurchaseJsApi,
 * through which the page reports payment, device activation and E911 results and asks the app to
 * open tabs or pages or copy text. One jsApi instance is returned from createJsBridge and also
 * added as the "subscription" interface in onWebViewReady, and hasJsApiMethod answers the page's
 * capability checks by reflecting over that same object. Bridge calls that touch the UI move to
 * the main thread through handler.post or runOnUiThread. Network work goes through CloudRepository
 * or E911Manager observables tied to the activity's scope, which show the loader first and hide it
 * in their observers. Lifecycle methods share state with the bridge: startCustomTab stores a
 * callback that the next onResume completes once, and onResume and onPause time each visible
 * stretch for statistics.
 */
package com.syvolin.cloud.newCloud.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabsIntent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.LoadingHelper
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity
import com.syvolin.cloud.e911.activity.EnterAddressActivity
import com.syvolin.cloud.e911.model.AddressSuggestion
import com.syvolin.cloud.holder.CloudPaymentEvent
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.newCloud.pay.PayResultActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

@Route(path = "/cloud/webview")
open class InternationalPurchaseActivity : H5Activity() {
    private val logTag = "InternationalPurchaseActivity"
    private var resumeTime = 0L
    /**
     * Milliseconds since the last onResume, which onPause reads for its duration events.
     */
    private val pageDuration get() = System.currentTimeMillis() - resumeTime

    /**
     * Subclasses may override this, but the logging in this class reads logTag directly.
     */
    open fun getLogTag(): String = logTag
    private var jsCallback: CompletionHandler<String>? = null
    /**
     * Set by startCustomTab and cleared by onResume, so a stored callback is completed at most
     * once for each tab launch.
     */
    private var callbackPending = false
    /**
     * Order code that paymentSuccess(orderCode) treats as an E911 purchase; every other value
     * takes the cloud-plan path.
     */
    private val targetServiceType = "3"
    private var pageType = 0
    private val pageTypeFirst = 1
    /**
     * onPause sends the introduction-page duration event only when pageType equals one of these
     * two values.
     */
    private val pageTypeSecond = 2

    /**
     * This one instance is handed to the web view twice and is also the object hasJsApiMethod
     * inspects, so all three see the same methods.
     */
    private var jsApi = PurchaseJsApi()

    override fun onDestroy() {
        super.onDestroy()
        // Drops the stored JS callback so it is not kept past the activity; the loader is
        // recreated in onCreate.
        jsCallback = null
        loader?.release()
    }

    override fun onMenuItemClick(view: View) {
        // The only menu this class adds is the skip item from onCreate, so clicking it closes the
        // page after the base handling.
        super.onMenuItemClick(view)
        finish()
    }

    /**
     * While true, back presses are ignored and onPause does not send the failure-time event.
     */
    private var paymentInProgress = false

    open inner class PurchaseJsApi : JsBridge() {
        @JavascriptInterface
        fun startCustomTab(json: Any, callback: CompletionHandler<String>) {
            // The custom tab covers this activity, so the callback is answered later from
            // onResume, when the user comes back.
            jsCallback = callback
            callbackPending = true
            CustomTabsIntent.Builder()
                .build().launchUrl(this@InternationalPurchaseActivity, Uri.parse(json.toString()))
        }

        @JavascriptInterface
        override fun startNewPage(url: Any) {
            // Opens a new instance of this same activity on the UI thread and passes the page's
            // URL as the "path" extra.
            runOnUiThread {
                val intent = Intent(this@InternationalPurchaseActivity, InternationalPurchaseActivity::class.java)
                intent.putExtra("path", url.toString())
                startActivity(intent)
            }
        }

        @JavascriptInterface
        override fun sendEvent(type: Any) {
            // Dispatches on the string form of the event; any type other than the two below is
            // ignored.
            when (type.toString()) {
                "CloudPaymentSuccess" -> {
                    handler.post {
                        showLoading()
                        // A zero-second timer starts the chain on RxJava's computation scheduler,
                        // so the repository calls inside flatMap are made off the main thread.
                        Observable.timer(0, TimeUnit.SECONDS)
                            .flatMap {
                                // The first match wins. The package name is checked first, then
                                // whether the module platform equals the alternate platform, and
                                // otherwise the default platform is used.
                                val key = when {
                                    packageName == "com.yitechnology.kamihome" -> CloudConfig.PARAMS.getOtherPlatform()
                                    CloudFacade.moduleConfig.platform == CloudConfig.PARAMS.getAlternatePlatform() -> CloudConfig.PARAMS.getAlternatePlatform()
                                    else -> CloudConfig.PARAMS.getDefaultPlatform()
                                }
                                // The trial check is paired with the full service list.
                                // ServiceListCombiner returns the list unchanged, so the trial
                                // result does not alter what is emitted, and the observer only
                                // hides the loader.
                                CloudRepository.getInstance()
                                    .checkTrialUser(key)
                                    .zipWith(CloudRepository.getInstance().queryAllServiceList(), ServiceListCombiner)
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable<List<ServiceInfo>>(scopeProvider))
                            .subscribe(object : ResultObserver<List<ServiceInfo>>() {
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                }

                                override fun onNext(t: List<ServiceInfo>) {
                                    dismissLoading()
                                }
                            })
                    }
                }

                "DeviceActiveSuccess" -> {
                    handler.post {
                        showLoading()
                        val deviceIds = StringBuilder()
                        // Builds a comma-joined list of bound device names. For example, devices
                        // "cam1" and "cam2" give "cam1,cam2," here, and the trailing comma is
                        // removed below.
                        for (uId in deviceDataSource.getBoundDevices()) {
                            deviceIds.append(uId.deviceName)
                            deviceIds.append(",")
                        }
                        // With no bound devices nothing is queried and only the loader is hidden.
                        if (deviceIds.isEmpty()) {
                            dismissLoading()
                        } else {
                            deviceIds.deleteCharAt(deviceIds.lastIndex)
                            // The same zero-second timer moves the free-cloud query off the main
                            // thread; FreeCloudFetcher reads the trimmed names when it runs.
                            Observable.timer(0, TimeUnit.SECONDS)
                                .flatMap(FreeCloudFetcher(deviceIds))
                                .observeOn(AndroidSchedulers.mainThread())
                                .`as`(AutoDispose.autoDisposable<List<FreeCloudInfo>>(scopeProvider))
                                .subscribe(object : ResultObserver<List<FreeCloudInfo>>() {
                                    override fun onError(e: Throwable) {
                                        dismissLoading()
                                    }

                                    override fun onNext(t: List<FreeCloudInfo>) {
                                        dismissLoading()
                                    }
                                })
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        open fun getIsAppImplementFunc(methodName: Any): String {
            // Answers "1" or "0" as a string by reflecting over jsApi.
            return hasJsApiMethod(methodName.toString())
        }

        @JavascriptInterface
        fun toAppBindDevice(orderCode: Any) {
            // Marks the services as loaded before any routing below.
            CloudRepository.getInstance().setServiceLoadedFlag(true)
            val isSingleHome = CloudFacade.moduleConfig.isSingleHome()
            if (isSingleHome) {
                // Single-home with a purchase in progress and a non-empty order code goes straight
                // to the pay result page and skips the payment event.
                if (CloudRepository.getInstance().isPurchasing() && orderCode.toString().isNotEmpty()) {
                    openPayResult(orderCode.toString())
                    finish()
                    return
                }
                EventBus.getInstance().post(CloudPaymentEvent())
            } else {
                // Cloud management opens only when the app is neither of the two named packages
                // and the user is logged in or the platform is not "yihome". Otherwise the
                // repository opens the plan page.
                if (packageName != "com.dorvania.yicamera.yilife" && packageName != "com.yitechnology.kamihome"
                    && (userDataSource.isLoggedIn() || CloudFacade.moduleConfig.platform != "yihome")
                ) {
                    val toCloudManagement = Intent(this@InternationalPurchaseActivity, CloudManagementActivity::class.java)
                    // With CLEAR_TOP, an existing CloudManagementActivity in the task is brought
                    // forward and the activities above it are closed.
                    toCloudManagement.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    AppLogger.impl.error("payment success new flag = ${CloudRepository.getInstance().isPurchaseInProgress()}")
                    // Tells the management screen whether a purchase was in progress when payment
                    // finished.
                    toCloudManagement.putExtra("NEW_PAYMENT", CloudRepository.getInstance().isPurchaseInProgress())
                    startActivity(toCloudManagement)
                } else {
                    CloudRepository.getInstance().openPlanPage()
                }
            }
            // Every branch except the early pay-result return closes this page.
            finish()
        }

        @JavascriptInterface
        fun toAppE911ServiceList(orderCode: Any) {
            // The page stays open in both outcomes. Success opens the E911 page, and failure shows
            // a network-error toast.
            runOnUiThread {
                showLoading()
                E911Manager.instance.fetchE911Info()
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<E911Info>(scopeProvider))
                    .subscribe(object : ResultObserver<E911Info>() {
                        override fun onNext(t: E911Info) {
                            dismissLoading()
                            showE911Page()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLogger.impl.error("discover get e911 info error $e")
                            helper.showShortToastRes(R.string.network_failed_request)
                        }
                    })
            }
        }

        @JavascriptInterface
        fun toAppBabyServiceList(orderCode: Any) {
            // Navigates by router path; the order code is not used.
            ARouter.getInstance().build("/baby/service").navigation()
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun getDeviceOnlineStatus(callback: Any): String {
            // Maps each device's roomName to its isBound flag. JSONObject.put replaces an earlier
            // key, so devices that share a roomName keep only the last one's flag, for example
            // {"Kitchen":true}.
            val deviceDataArray = JSONObject()
            val devices = deviceDataSource.getDevices()
            devices.forEach {
                deviceDataArray.put(it.roomName, it.isBound)
            }
            return deviceDataArray.toString()
        }

        @JavascriptInterface
        fun e911AuthFail(orderCode: Any) {
            // A failed E911 authorization simply closes the page.
            finish()
        }

        @JavascriptInterface
        fun e911AuthSuccess(orderCode: Any) {
            runOnUiThread {
                showLoading()
                // On success the E911 flow is started and this page closes. On failure,
                // EmergencyResponseActivity is opened with EnterAddressActivity on top, marked
                // NEW_PAYMENT, so going back from the address form lands on the response page.
                E911Manager.instance.fetchE911Info()
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<E911Info>(scopeProvider))
                    .subscribe(object : ResultObserver<E911Info>() {
                        override fun onNext(t: E911Info) {
                            dismissLoading()
                            E911Manager.instance.handleE911Click(this@InternationalPurchaseActivity, null, null, 0)
                            finish()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            startActivities(arrayOf(
                                Intent(this@InternationalPurchaseActivity, EmergencyResponseActivity::class.java),
                                Intent(this@InternationalPurchaseActivity, EnterAddressActivity::class.java).putExtra("NEW_PAYMENT", true)))
                            finish()
                        }
                    })

            }
        }

        @JavascriptInterface
        fun isSupportLocalPay(orderCode: Any): Boolean {
            // Reports local payment as supported for every order code.
            return true
        }

        @JavascriptInterface
        fun paymentSuccess(orderCode: Any) {
            // An order code of "3" runs the E911 flow. On success it posts AddressSuggestion,
            // starts the E911 click handling and sets finish-on-auth, while this page stays open.
            // On failure it hides the loader and closes.
            if (targetServiceType == orderCode.toString()) {
                runOnUiThread {
                    showLoading()
                    E911Manager.instance.fetchE911Info()
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable<E911Info>(scopeProvider))
                        .subscribe(object : ResultObserver<E911Info>() {
                            override fun onNext(t: E911Info) {
                                EventBus.getInstance().post(AddressSuggestion())
                                E911Manager.instance.handleE911Click(this@InternationalPurchaseActivity, null, null, 0)
                                E911Manager.instance.setFinishOnAuth(true)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                finish()
                            }
                        })
                }
                return
            }

            // The rest matches toAppBindDevice, without the pay-result shortcut.
            CloudRepository.getInstance().setServiceLoadedFlag(true)
            val isSingleHome = CloudFacade.moduleConfig.isSingleHome()
            if (isSingleHome) {
                EventBus.getInstance().post(CloudPaymentEvent())
            } else {
                if (packageName != "com.dorvania.yicamera.yilife" && packageName != "com.yitechnology.kamihome"
                    && (userDataSource.isLoggedIn() || CloudFacade.moduleConfig.platform != "yihome")
                ) {
                    val toCloudManagement = Intent(this@InternationalPurchaseActivity, CloudManagementActivity::class.java)
                    toCloudManagement.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    AppLogger.impl.error("payment success new flag = ${CloudRepository.getInstance().isPurchaseInProgress()}")
                    toCloudManagement.putExtra("NEW_PAYMENT", CloudRepository.getInstance().isPurchaseInProgress())
                    startActivity(toCloudManagement)
                } else {
                    CloudRepository.getInstance().openPlanPage()
                }
            }
            finish()
        }

        @JavascriptInterface
        fun paymentSuccess() {
            // The caller receives RESULT_OK with finish_parent_activity set to true. finish() only
            // asks for the activity to close, so the statistic sent after it still runs.
            val intent = Intent().apply {
                putExtra("finish_parent_activity", true)
            }
            setResult(Activity.RESULT_OK, intent)
            this@InternationalPurchaseActivity.finish()
            yiStatistic.newEvent(this@InternationalPurchaseActivity).category("SubscribeSuccessPageClickBack").param("result", "success").send()
        }

        @JavascriptInterface
        fun paymentFail(orderCode: Any) {
            // A failed payment closes the page without setting a result.
            finish()
        }

        @JavascriptInterface
        open fun copyString(text: Any): String? {
            return try {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).let { clipboardManager ->
                    val clipData = ClipData.newPlainText(null, text.toString())
                    clipboardManager.setPrimaryClip(clipData)
                }
                "1"
            } catch (e: Exception) {
                AppLogger.impl.debugTagged(logTag, "copy string error $e")
                "0"
            }
        }

    }

    // Returns "1" when the JS API object exposes a method with this name, else "0".
    open fun hasJsApiMethod(methodName: String): String {
        try {
            // Lists public methods, including those inherited from JsBridge and Object, so a name
            // such as "toString" also returns "1". Only the name is compared, so overloads such as
            // both paymentSuccess forms count as one match.
            val methods = jsApi.javaClass.methods
            for (method in methods) {
                val name = method.name
                if (name == methodName) {
                    return "1"
                }
            }
        } catch (e: Exception) {
            AppLogger.impl.debugTagged(logTag, "reflect error $e")
        }
        return "0"
    }

    private fun showE911Page() {
        E911Manager.instance.handleE911Click(this, null, null, 0)
    }

    override fun onBackPressed() {
        // Back presses are ignored while a payment is in progress.
        if (!paymentInProgress) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Releases any loader already set before replacing it with a LoadingHelper for this
        // activity.
        loader?.release()
        loader = LoadingHelper(this)
        // The "skip" extra adds the text menu that onMenuItemClick turns into closing the page.
        if (intent.getBooleanExtra("skip", false)) {
            addTextMenu(R.string.system_skip, R.string.system_skip, 20f)
        }
    }

    override fun onNavigationIconClick(view: View) {
        // The navigation icon goes through onBackPressed, so it keeps the same payment guard.
        onBackPressed()
    }

    override fun createJsBridge(): JsBridge {
        AppLogger.impl.error("use e911 js api")
        return jsApi
    }

    override fun onPause() {
        super.onPause()
        val path = intent.getStringExtra("path")
        // Only the first matching case sends an event. For example, with pageType 0, a non-empty
        // "path" and no payment in progress, PaypalSubscribeFailureTime is sent with the visible
        // duration.
        when {
            pageType == pageTypeFirst || pageType == pageTypeSecond -> {
                yiStatistic.newEvent(this).category("PageCloudIntroductionH5").param("duration", "$pageDuration").send()
            }
            !paymentInProgress && !TextUtils.isEmpty(path) -> {
                yiStatistic.newEvent(this).category("PaypalSubscribeFailureTime").param("duration", "$pageDuration").send()
            }
        }
        // For this package only, leaving the page refreshes the service and device lists on the IO
        // scheduler, and their results go to the observers in this package.
        if (packageName == "com.dorvania.yicamera.yilife") {
            CloudRepository.getInstance().queryAllServiceList()
                .subscribeOn(Schedulers.io())
                .subscribe(EmptyListConsumer())
            CloudRepository.getInstance().queryDeviceList()
                .subscribeOn(Schedulers.io())
                .subscribe(UnimplementedDeviceObserver())
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the timer that pageDuration measures from.
        resumeTime = System.currentTimeMillis()
        if (callbackPending) {
            // Answers the callback stored by startCustomTab once the user returns from the tab.
            jsCallback?.complete()
            AppLogger.impl.debugTagged(logTag, "trigger callback $jsCallback")
            callbackPending = false
        }
    }

    override fun onWebViewReady() {
        super.onWebViewReady()
        // Exposes the same jsApi to page script under the name "subscription"; the !! requires the
        // base class to have created the web view by this point.
        dWebView!!.addJavascriptInterface(jsApi, "subscription")
    }

    /**
     * Opens the pay result page for this order code and closes this one.
     */
    private fun openPayResult(orderCode: String) {
        val intent = Intent(this, PayResultActivity::class.java).apply {
            putExtra("orderCode", orderCode)
        }
        startActivity(intent)
        finish()
    }
}
