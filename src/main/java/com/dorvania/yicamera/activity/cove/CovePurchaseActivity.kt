/*
 * Hosts a web purchase page and answers the calls that page makes through a JavaScript bridge. One
 * SubscriptionBridge instance is both returned from createJsBridge and added to the WebView under
 * the name "subscription" once the view is ready, so page scripts reach the same object either
 * way. Bridge calls can close the screen on payment results, refresh cloud service or free cloud
 * data after success events, or open a nested copy of this screen for another path. onResume and
 * onPause time each visit and report its length to analytics.
 */
package com.dorvania.yicamera.activity.cove

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

class CovePurchaseActivity : H5Activity() {

    /**
     * Page type codes compared with pageType in onPause; only these two values send the
     * introduction-page duration event.
     */
    private val cloudIntroPageType = 1
    private val paypalPageType = 2

    /**
     * While this stays 0 it matches neither type code, so onPause can only take the failure-time
     * branch.
     */
    private var pageType = 0
    private var paymentDone = false
    private var resumeTime = 0L
    /**
     * Milliseconds since the last onResume, read in onPause: resumed at 10000 and paused at 25000
     * gives 15000.
     */
    private val pageDuration get() = System.currentTimeMillis() - resumeTime

    private val jsBridge = SubscriptionBridge()

    override fun createJsBridge(): JsBridge {
        AppLogger.impl.error("use e911 js api")
        return jsBridge
    }

    override fun onWebViewReady() {
        super.onWebViewReady()
        dWebView!!.addJavascriptInterface(jsBridge, "subscription")
    }

    inner class SubscriptionBridge : JsBridge() {
        @JavascriptInterface
        fun paymentSuccess() {
            val intent = Intent()
            intent.putExtra("finish_parent_activity", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
            yiStatistic.newEvent(this@CovePurchaseActivity).category("SubscribeSuccessPageClickBack").param("result", "success").send()
        }

        @JavascriptInterface
        fun paymentFail(json: Any) {
            finish()
        }

        @JavascriptInterface
        fun paymentSuccess(json: Any) {
            finish()
        }

        @JavascriptInterface
        override fun sendEvent(b: Any) {
            // Dispatches on the string form of the event name; any other name does nothing.
            when (b.toString()) {
                "CloudPaymentSuccess" -> {
                    handler.post {
                        showLoading()
                        // timer(0) emits once at once on RxJava's computation scheduler, so the
                        // flatMap body and its requests start off the main thread and only when
                        // subscribed.
                        val request = Observable.timer(0, TimeUnit.SECONDS)
                            .flatMap {
                                var path =
                                    CloudConfig.PARAMS.defaultPlatform
                                // The kamihome package takes priority. The alternate platform applies
                                // only when the module's platform matches it; otherwise the default is
                                // used.
                                if (packageName == "com.yitechnology.kamihome") {
                                    path =
                                        CloudConfig.PARAMS.otherPlatform
                                } else if (CloudFacade.moduleConfig
                                        .platform == CloudConfig.PARAMS.alternatePlatform
                                ) {
                                    path =
                                        CloudConfig.PARAMS.alternatePlatform
                                }
                                // zipWith waits for both the trial check and the service list; an
                                // error from either one ends the chain in onError.
                                val body = CloudRepository.getInstance()
                                // Only the service list is passed on
                                body.checkTrialUser(path)
                                    .zipWith(
                                        body.queryAllServiceList(),
                                        BiFunction<Boolean, List<ServiceInfo>, List<ServiceInfo>> { _, t2 -> t2 }
                                    )
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                        // AutoDispose ties the subscription to scopeProvider so it is disposed
                        // with the screen; both callbacks only hide the loading indicator shown
                        // above.
                        request.`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(object : ResultObserver<List<ServiceInfo>>() {
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                }

                                override fun onNext(baseResult: List<ServiceInfo>) {
                                    dismissLoading()
                                }
                            })
                    }
                }
                "DeviceActiveSuccess" -> {
                    handler.post {
                        showLoading()
                        // Joins the uids of all bound devices with commas: devices A and B give
                        // "A,B," and deleteCharAt below trims this to "A,B".
                        val sb = StringBuilder()
                        for (deviceBean in deviceDataSource.getBoundDevices()) {
                            sb.append(deviceBean.getUid()).append(",")
                        }
                        // With no bound devices there is nothing to query, so loading is hidden
                        // and the posted block returns early.
                        if (sb.isEmpty()) {
                            dismissLoading()
                            return@post
                        }
                        sb.deleteCharAt(sb.lastIndex)
                        val request = Observable.timer(0, TimeUnit.SECONDS)
                            .flatMap {
                                CloudRepository.getInstance().queryFreeCloudList(sb.toString())
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                        request.`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(object : ResultObserver<List<FreeCloudInfo>>() {
                                // This error handler hides the loading indicator without calling
                                // super.onError.
                                override fun onError(e: Throwable) {
                                    dismissLoading()
                                }

                                override fun onNext(baseResult: List<FreeCloudInfo>) {
                                    dismissLoading()
                                }
                            })
                    }
                }
            }
        }

        @JavascriptInterface
        override fun startNewPage(b: Any) {
            // Starts another instance of this activity on the main thread, passing the page's
            // argument as the "path" extra that onPause later checks.
            runOnUiThread {
                val it = Intent(this@CovePurchaseActivity, CovePurchaseActivity::class.java)
                it.putExtra("path", b.toString())
                startActivity(it)
            }
        }
    }

    override fun onBackPressed() {
        // Back navigation, including the toolbar icon below, is ignored once paymentDone is true.
        if (!paymentDone) super.onBackPressed()
    }

    override fun onNavigationIconClick(view: View) {
        onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Starts the interval that pageDuration measures.
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // An intro or PayPal page logs its viewing time. Otherwise, a page opened with a non-empty
        // path and left before payment completed logs its time as a failure duration.
        val path = intent.getStringExtra("path")
        if (pageType == cloudIntroPageType || pageType == paypalPageType) {
            yiStatistic.newEvent(this).category("PageCloudIntroductionH5").param("duration", "$pageDuration").send()
        } else if (!paymentDone && !TextUtils.isEmpty(path)) {
            yiStatistic.newEvent(this).category("PaypalSubscribeFailureTime").param("duration", "$pageDuration").send()
        }
    }
}
