/*
 * Extends the purchase web page of InternationalPurchaseActivity with WeChat and Alipay payments,
 * auto-renew signing and a few navigation calls on the JavaScript bridge. A pay call from the page
 * stores the order code, the pay mode and the page's CompletionHandler in activity fields. It then
 * asks CloudRepository for payment parameters and hands them to the WeChat SDK or to AliPayTask.
 * Outcomes reach onPayResult, either from a PayResultEvent on the EventBus or through AliPayTask's
 * PayResultCallback, and are checked with the server before the page gets a JSON status or the
 * activity moves on to PayResultActivity. onRestart can start a delayed polling path through
 * queryOrderStatus and scheduleOrderQuery for WeChat auto-renew, and onDestroy tears down the
 * subscription, the pending polls and wxApi that onCreate set up.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alibaba.android.arouter.facade.annotation.Route
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import com.syvolin.cloud.newCloud.event.PayResultEvent
import com.syvolin.cloud.newCloud.pay.AliPayTask
import com.syvolin.cloud.newCloud.pay.PayResultActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

/**
 * The route path lets other modules open this screen through ARouter without a direct class
 * reference.
 */
@Route(path = "/cloud/webview_china")
open class ChinaPurchaseActivity : InternationalPurchaseActivity(), AliPayTask.PayResultCallback {
    /**
     * getLogTag returns this value, so every tagged log call in this class uses it.
     */
    private val logTag2 = "ChinaPurchaseActivity"
    /**
     * Assigned in onCreate; wechatPay, wechatAutoRenewPay and onDestroy use it, so touching it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var wxApi: com.tencent.mm.opensdk.openapi.IWXAPI
    /**
     * Each pay bridge call overwrites this, and onPayResult, the polling methods and
     * startPayResultPage read it, so only the most recent order is tracked.
     */
    private var orderCode: String? = null
    private var uid: String? = null
    /**
     * scheduleOrderQuery sets this before its delayed poll; when queryOrderStatus then sees a
     * status other than 30, it answers 5005 and clears the flag instead of polling again, which
     * limits polling to one retry.
     */
    private var awaitingPayResult: Boolean = false
    /**
     * Read from the launch intent; when true on a non-default platform, a checked payment moves to
     * PayResultActivity even if the repository reports no purchase in progress.
     */
    private var isNewBuy: Boolean = false
    /**
     * Kept so onDestroy can end the EventBus subscription explicitly, in addition to AutoDispose.
     */
    private var payResultDisposable: Disposable? = null
    /**
     * Bound to the main looper, so delayed polls run on the UI thread; onDestroy clears it.
     */
    private val queryHandler = Handler(Looper.getMainLooper())
    /**
     * Handler of the most recent pay call; a new pay call replaces it, so a late result for an
     * earlier order answers the newer request from the page.
     */
    private var jsCallback2: CompletionHandler<String>? = null
    /**
     * Pay modes stored in payMode; onPayResult picks its server check from them: modeWechatPay
     * uses queryPayResult, modeWechatAutoRenew uses queryRefundResult, and both Alipay modes fall
     * through to queryOrderInvoice.
     */
    private val modeWechatPay = 0
    private val modeAliPay = 1
    private val modeWechatAutoRenew = 2
    private val modeAliPayAutoRenew = 3
    /**
     * Starts as modeWechatPay, so onRestart skips its auto-renew poll until wechatAutoRenewPay has
     * run.
     */
    private var payMode = modeWechatPay

    /**
     * Key of the single field in every JSON reply to the page, for example {"status":5001}.
     */
    private val statusKey: String = "status"
    /**
     * One shared instance: createJsBridge hands it out and hasJsApiMethod reflects over its class.
     */
    private val jsApi2 = PurchaseJsApi()

    /**
     * Resolves a VIEW intent for the alipays: scheme against installed apps; with no match it
     * shows the no-Alipay toast and returns false, and both callers then stop without completing
     * their JS callback.
     */
    private fun checkAlipayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return if (componentName != null) {
            true
        } else {
            helper.showShortToastRes(R.string.payment_buy_no_alipay)
            false
        }
    }

    /**
     * Forwards each PayResultEvent's code to onPayResult on the main thread; AutoDispose ties the
     * subscription to scopeProvider.
     */
    private fun subscribePayResult() {
        payResultDisposable = EventBus.getDefault()
            .toObservable(PayResultEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<PayResultEvent>(scopeProvider))
            .subscribe { onPayResult(it.getResultCode()) }
    }

    /**
     * Does nothing if subscribePayResult never ran.
     */
    private fun disposePayResultSubscription() {
        payResultDisposable?.dispose()
    }

    /**
     * Opens PayResultActivity with the current orderCode as the "orderCode" extra and finishes
     * this activity, so on this path the page's pending CompletionHandler is never completed.
     */
    private fun startPayResultPage() {
        val intent = Intent(this@ChinaPurchaseActivity, PayResultActivity::class.java)
        intent.putExtra("orderCode", orderCode)
        startActivity(intent)
        finish()
    }

    /**
     * Polls the order status once. Status 30 opens the result page while a purchase is in progress
     * and otherwise answers 5000; any other status answers 5005 on a retry or schedules one retry
     * on the first try; a request error answers 5001. Example: onRestart polls and gets status 10
     * with awaitingPayResult false, so a retry is scheduled; 5 s later status 10 comes back with
     * the flag now true, so the page gets 5005 and the flag is cleared.
     */
    fun queryOrderStatus(orderCode: String) {
        showLoading()
        // A fresh object per call means accumulate adds one status entry; accumulating the same
        // key twice would turn the value into an array.
        val json = JSONObject()
        CloudRepository.getInstance().queryOrderStatus(orderCode)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
            .subscribe(object : ResultObserver<String>() {
                override fun onNext(status: String) {
                    dismissLoading()
                    if (Integer.parseInt(status) == 30) {
                        Log.i("TAG", "支付成功!")
                        if (CloudRepository.getInstance().isPurchaseInProgress()) {
                            startPayResultPage()
                        } else {
                            json.accumulate(statusKey, 5000)
                            jsCallback2?.complete(json.toString())
                        }
                    } else {
                        if (awaitingPayResult) {
                            json.accumulate(statusKey, 5005)
                            jsCallback2?.complete(json.toString())
                            awaitingPayResult = false
                        } else {
                            scheduleOrderQuery()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()

                    json.accumulate(statusKey, 5001)
                    jsCallback2?.complete(json.toString())
                }
            })
    }

    /**
     * Marks the next poll as the retry and, if an order is known, shows loading and polls again
     * after 5000 ms; with no order code, only the flag changes.
     */
    fun scheduleOrderQuery() {
        awaitingPayResult = true
        if (!orderCode.isNullOrEmpty()) {
            showLoading()
            // queryHandler runs on the main looper; pending queries are dropped in onDestroy.
            queryHandler.postDelayed({
                dismissLoading()
                // orderCode is read when the delay ends, so a pay call made in between changes
                // which order gets polled.
                queryOrderStatus(orderCode!!)
            }, 5000)
        }
    }

    /**
     * Only code 5000 with a known orderCode triggers a server check, and payMode decides which
     * request is made; any other code, or no order, goes to the page at once as {"status":code}.
     * After the check, whether it succeeds or fails, the page gets the same original code unless
     * the flow moves to PayResultActivity.
     */
    override fun onPayResult(resultCode: Int) {
        val json = JSONObject()
        json.accumulate(statusKey, resultCode)
        AppLogger.impl.debugTagged(getLogTag(), "on pay result $resultCode")
        if (resultCode == 5000 && orderCode != null) {
            showLoading()
            if (payMode == modeWechatPay) {
                CloudRepository.getInstance()
                    .queryPayResult(orderCode!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
                    .subscribe(object : ResultObserver<String>() {
                        override fun onNext(t: String) {
                            dismissLoading()
                            // On the default platform the page is always answered here; other
                            // platforms open the result page when a purchase is in progress or the
                            // screen was opened with isNewBuy.
                            if (CloudFacade.moduleConfig.platform == CloudConfig.PARAMS.getDefaultPlatform()) {
                                jsCallback2?.complete(json.toString())
                            } else {
                                if (CloudRepository.getInstance().isPurchaseInProgress() || isNewBuy) {
                                    startPayResultPage()
                                } else {
                                    jsCallback2?.complete(json.toString())

                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            // A failed check still answers with the original code, not 5001.
                            jsCallback2?.complete(json.toString())
                        }
                    })
            } else if (payMode == modeWechatAutoRenew) {
                CloudRepository.getInstance()
                    .queryRefundResult(orderCode!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
                    .subscribe(object : ResultObserver<String>() {
                        override fun onNext(t: String) {
                            dismissLoading()
                            // Unlike the other two branches, this one does not look at the
                            // platform before choosing the result page.
                            if (CloudRepository.getInstance().isPurchaseInProgress() || isNewBuy) {
                                startPayResultPage()
                            } else {
                                jsCallback2?.complete(json.toString())
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            jsCallback2?.complete(json.toString())
                        }
                    })
            } else {
                // Reached by modeAliPay and modeAliPayAutoRenew.
                CloudRepository.getInstance()
                    .queryOrderInvoice(orderCode!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
                    .subscribe(object : ResultObserver<String>() {
                        override fun onNext(t: String) {
                            dismissLoading()
                            if (CloudFacade.moduleConfig.platform == CloudConfig.PARAMS.getDefaultPlatform()) {
                                jsCallback2?.complete(json.toString())
                            } else {
                                if (CloudRepository.getInstance().isPurchaseInProgress() || isNewBuy) {
                                    startPayResultPage()
                                } else {
                                    jsCallback2?.complete(json.toString())
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            jsCallback2?.complete(json.toString())
                        }
                    })
            }
        } else {
            jsCallback2?.complete(json.toString())
        }
    }

    /**
     * Always returns the same jsApi2 instance, so the bridge the page calls and the class
     * hasJsApiMethod inspects match.
     */
    override fun createJsBridge(): H5Activity.JsBridge {
        AppLogger.impl.debugTagged(getLogTag(), "use china purchase js api")
        return jsApi2
    }

    override fun getLogTag(): String = logTag2

    /**
     * Answers "1" if any public method of the bridge class has that exact name, otherwise "0".
     * Class.getMethods also lists inherited public methods, so names from the parent bridge and
     * from Object, such as toString, match as well. A reflection error is logged and yields "0".
     */
    override fun hasJsApiMethod(method: String): String {
        try {
            val mMethods = jsApi2.javaClass.methods
            for (jsMethod in mMethods) {
                if (jsMethod.name == method) {
                    return "1"
                }
            }
        } catch (e: Exception) {
            AppLogger.impl.errorTagged(getLogTag(), "reflect error $e")
        }
        return "0"
    }

    /**
     * Subscribes to pay results first, then reads uid and isNewBuy from the launch intent and
     * registers the WeChat API with the configured key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window resizes above the keyboard so the web form stays visible, and the keyboard
        // starts hidden.
        this.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        subscribePayResult()
        uid = intent.getStringExtra("uid")
        isNewBuy = intent.getBooleanExtra("isNewBuy", false)
        wxApi = WXAPIFactory.createWXAPI(this, CloudFacade.moduleConfig.wechatKey, true)
        wxApi.registerApp(CloudFacade.moduleConfig.wechatKey)
        Log.i("TAG", "bannerToIsNewBuy：$isNewBuy")
    }

    /**
     * Removing every callback from queryHandler stops pending polls from running after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposePayResultSubscription()
        queryHandler.removeCallbacksAndMessages(null)
        wxApi.detach()
    }

    /**
     * Runs when the activity comes back from the stopped state, for example after
     * wechatAutoRenewPay brought WeChat to the front. Only on the default platform, after a WeChat
     * auto-renew call with a known order, it waits 3000 ms and polls once; awaitingPayResult is
     * not reset here, so its current value decides whether that poll may schedule a retry.
     */
    override fun onRestart() {
        super.onRestart()
        if (CloudFacade.moduleConfig.platform == CloudConfig.PARAMS.getDefaultPlatform()) {
            if (payMode == modeWechatAutoRenew) {
                if (!orderCode.isNullOrEmpty()) {
                    showLoading()
                    queryHandler.postDelayed({
                        dismissLoading()
                        queryOrderStatus(orderCode!!)
                    }, 3000)
                }
            }

        }


    }

    /**
     * Inner class, so its bridge methods can set the activity's orderCode, payMode and jsCallback2
     * and call its helpers. Methods that touch the UI post through handler or runOnUiThread; the
     * others run on whatever thread the bridge calls them on.
     */
    open inner class PurchaseJsApi : InternationalPurchaseActivity.PurchaseJsApi() {

        @JavascriptInterface
        override fun copyString(data: Any): String {
            try {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        data.toString()
                    )
                )
            } catch (e: Exception) {
                AppLogger.impl.errorTagged(this@ChinaPurchaseActivity.getLogTag(), "copy string error $e")
                return "0"
            }
            return "1"
        }

        @JavascriptInterface
        override fun getIsAppImplementFunc(methodName: Any): String {
            return this@ChinaPurchaseActivity.hasJsApiMethod(methodName.toString())
        }

        @JavascriptInterface
        override fun startNewPage(path: Any) {
            runOnUiThread {
                val intent = Intent(this@ChinaPurchaseActivity, ChinaPurchaseActivity::class.java)
                intent.putExtra("path", path.toString())
                this@ChinaPurchaseActivity.startActivity(intent)
            }
        }

        @JavascriptInterface
        fun aliPay(orderCode: Any, callback: CompletionHandler<String>) {
            handler.post {
                if (checkAlipayInstalled(this@ChinaPurchaseActivity)) {
                    this@ChinaPurchaseActivity.orderCode = orderCode.toString()
                    payMode = modeAliPay
                    showLoading()
                    jsCallback2 = callback
                    CloudRepository.getInstance()
                        .queryOrderPayment(orderCode.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
                        .subscribe(object : ResultObserver<String>() {
                            override fun onNext(result: String) {
                                AppLogger.impl.debugTagged(this@ChinaPurchaseActivity.getLogTag(), "alipay info $result")
                                dismissLoading()
                                AliPayTask(this@ChinaPurchaseActivity, "uid", orderCode.toString(), this@ChinaPurchaseActivity)
                                    .execute(result)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLogger.impl.error("query alipay info error $e")
                                val json = JSONObject()
                                json.accumulate(statusKey, 5001)
                                callback.complete(json.toString())
                            }

                        })
                }
            }
        }

        @JavascriptInterface
        fun wechatPay(orderCode: Any, callback: CompletionHandler<String>) {
            handler.post {
                this@ChinaPurchaseActivity.orderCode = orderCode.toString()
                payMode = modeWechatPay
                showLoading()
                jsCallback2 = callback
                CloudRepository.getInstance()
                    .getWechatPay(orderCode.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<WechatPayInfo>(scopeProvider))
                    .subscribe(object : ResultObserver<WechatPayInfo>() {
                        override fun onNext(t: WechatPayInfo) {
                            dismissLoading()
                            AppLogger.impl.debugMessage("weixin info = " + t.toString())
                            AppLogger.impl.debugMessage("weixin appid = " + CloudFacade.moduleConfig.wechatKey)
                            val req = PayReq()
                            req.appId = t.getAppid()
                            req.nonceStr = t.getNoncestr()
                            req.packageValue = t.getPackageValue()
                            req.partnerId = t.getPartnerid()
                            req.sign = t.getSign()
                            req.prepayId = t.getPrepayid()
                            req.timeStamp = t.getTimestamp()
                            AppLogger.impl.debugMessage("weixin requst prepayId  = " + req.prepayId)
                            wxApi.sendReq(req)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLogger.impl.error("get wechat pay info error $e")
                            val json = JSONObject()
                            json.accumulate(statusKey, 5001)
                            callback.complete(json.toString())
                        }

                    })
            }
        }

        @JavascriptInterface
        fun isSupportWechatAutoRenew(orderCode: Any): Boolean {
            AppLogger.impl.debugMessage("isSupportWechatAutoRenew " + true)
            return true
        }

        @JavascriptInterface
        fun isSupportAliPayAutoRenew(orderCode: Any): Boolean {
            AppLogger.impl.debugMessage("isSupportAliPayAutoRenew " + true)
            return true
        }

        @JavascriptInterface
        fun startChargeCard(message: Any): Boolean {
            startActivity(Intent(this@ChinaPurchaseActivity, ChargeCodeActivity::class.java))
            return true
        }

        @JavascriptInterface
        fun wechatAutoRenewPay(orderCode: Any, callback: CompletionHandler<String>) {
            Log.i("TAG", "续费wechatAutoRenewPay.")

            try {
                val json = JSONObject(orderCode.toString())
                val code = json.getString("orderCode")
                val planId = json.getString("planId")
                Log.i("TAG", "wechat auto orderCode = $code planId = $planId")
                handler.post {
                    this@ChinaPurchaseActivity.orderCode = code
                    payMode = modeWechatAutoRenew
                    showLoading()
                    jsCallback2 = callback

                    if (CloudFacade.moduleConfig.platform == CloudConfig.PARAMS.getDefaultPlatform()) {
                        val fingerPrint: String =
                            userDataSource.getUserId()
                        CloudRepository.getInstance()
                            .createOrder(code, fingerPrint, planId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
                            .subscribe(object : ResultObserver<String>() {
                                // For code 60021, the repeat toast is shown and the method returns
                                // early, so the page gets no 5001 and jsCallback2 stays set to
                                // this call's handler.
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                    val logger = AppLogger.impl
                                    logger.error("wechat auto pay info error $e")
                                    if (e is OkHttpException) {
                                        logger.error("wechat auto error " + e.code)
                                        if (e.code == 60021) {
                                            helper.showShortToastRes(R.string.cloud_subscription_wechat_repeat)
                                            return
                                        }
                                    }
                                    val json = JSONObject()
                                    json.accumulate(statusKey, 5001)
                                    callback.complete(json.toString())
                                }

                                override fun onNext(t: String) {
                                    dismissLoading()
                                    // Bring WeChat to the front before sending the contract request
                                    try {
                                        val packageManager: PackageManager = packageManager
                                        val launchIntent =
                                            packageManager.getLaunchIntentForPackage("com.tencent.mm")
                                        val intent = Intent(Intent.ACTION_MAIN)
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.component = launchIntent?.component
                                        startActivity(launchIntent)
                                    } catch (e: Exception) {
                                        // Any exception while launching WeChat shows the
                                        // not-installed toast; the signing request below is still
                                        // sent.
                                        Toast.makeText(
                                            this@ChinaPurchaseActivity,
                                            R.string.cloud_order_pay_no_install_weixin,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    val req = WXOpenBusinessWebview.Req()
                                    val signParams = HashMap<String, String>()
                                    signParams["pre_entrustweb_id"] =
                                        t
                                    req.queryInfo = (signParams)
                                    req.businessType = (12)
                                    wxApi.sendReq(req)

                                }
                            })

                    } else {

                        Log.i("TAG", "续费wechatAutoRenewPay--IOT")

                        val fingerPrint: String =
                            userDataSource.getUserId()
                        CloudRepository.getInstance()
                            .createWechatPay(code, fingerPrint, planId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable<WechatPayInfo>(scopeProvider))
                            .subscribe(object : ResultObserver<WechatPayInfo>() {
                                override fun onNext(t: WechatPayInfo) {
                                    dismissLoading()
                                    AppLogger.impl.debugMessage("weixin info = " + t.toString())
                                    AppLogger.impl.debugMessage("weixin appid = " + CloudFacade.moduleConfig.wechatKey)
                                    val req = PayReq()
                                    req.appId = (t.getAppid())
                                    req.nonceStr = (t.getNoncestr())
                                    req.packageValue = (t.getPackageValue())
                                    req.partnerId = (t.getPartnerid())
                                    req.sign = (t.getSign())
                                    req.prepayId = (t.getPrepayid())
                                    req.timeStamp = (t.getTimestamp())
                                    AppLogger.impl.debugMessage("weixin requst prepayId  = " + req.prepayId)
                                    wxApi.sendReq(req);
                                }

                                // Handles errors the same way as the default-platform branch,
                                // including the early return for 60021.
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                    val logger = AppLogger.impl
                                    logger.error("wechat auto pay info error $e")
                                    if (e is OkHttpException) {
                                        logger.error("wechat auto error " + e.code)
                                        if (e.code == 60021) {
                                            helper.showShortToastRes(R.string.cloud_subscription_wechat_repeat)
                                            return
                                        }
                                    }
                                    val json = JSONObject()
                                    json.accumulate(statusKey, 5001)
                                    callback.complete(json.toString())
                                }

                            })
                    }


                }
            } catch (e: Exception) {
                AppLogger.impl.debugMessage("wechat auto e = $e")
            }
        }

        @JavascriptInterface
        fun aliPayAutoRenewPay(orderCode: Any, callback: CompletionHandler<String>) {
            if (!checkAlipayInstalled(this@ChinaPurchaseActivity)) {
                return
            }
            try {
                val json = JSONObject(orderCode.toString())
                val code = json.getString("orderCode")
                AppLogger.impl.debugMessage("alipay auto orderCode = $code")
                handler.post {
                    this@ChinaPurchaseActivity.orderCode = code
                    payMode = modeAliPayAutoRenew
                    showLoading()
                    jsCallback2 = callback
                    CloudRepository.getInstance().cloudService
                        .getAlipayRenewInfo(code)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable<String>(scopeProvider))
                        .subscribe(object : ResultObserver<String>() {
                            override fun onNext(result: String) {
                                AppLogger.impl.debugTagged(this@ChinaPurchaseActivity.getLogTag(), "alipay auto info $result")
                                dismissLoading()
                                AliPayTask(this@ChinaPurchaseActivity, "uid", code, this@ChinaPurchaseActivity)
                                    .execute(result)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLogger.impl.error("alipay auto info error $e")
                                if (e is OkHttpException) {
                                    AppLogger.impl.error("alipay auto error " + e.code)
                                    if (e.code == 60021) {
                                        helper.showShortToastRes(R.string.cloud_subscription_alipay_repeat)
                                        return
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(statusKey, 5001)
                                callback.complete(json.toString())
                            }

                        })
                }
            } catch (e: Exception) {
                AppLogger.impl.debugMessage("alipay auto e = $e")
            }
        }

        @JavascriptInterface
        fun toAppCloudBuyBindDevicePage(orderCode: Any) {

            Log.i("TAG", "orderCode：$orderCode")
            this@ChinaPurchaseActivity.orderCode = orderCode.toString()
            if (!this@ChinaPurchaseActivity.orderCode.isNullOrEmpty()) {
                startPayResultPage()
            }

        }

        @JavascriptInterface
        fun toAppCameraPreSetting(message: Any) {
            val intent: Intent = getIntent()
            if (uid != null) CloudRepository.getInstance().onUidChanged(uid!!)
            setResult(10, intent)
            finish()
        }

        @JavascriptInterface
        fun receiveRightsSuccess(message: Any) {
            CloudRepository.getInstance().updateDeviceListListener.onUpdate()
        }


    }

}
