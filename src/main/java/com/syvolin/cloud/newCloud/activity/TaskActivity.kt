/*
 * A web task page runs inside this activity, and it exposes a JavaScript bridge to that page. The
 * page can ask for rewarded video ads, share text, open more task pages, and close the screen with
 * a result code. Bridge calls post their work with runOnUiThread and keep the page's
 * CompletionHandler in completionCallback. Ad SDK callbacks later answer that handler with "1"
 * when a reward is granted, or "0" when a load fails. GDT ads report to the activity itself as
 * RewardVideoADListener, and TT ads report to listeners built in loadTtRewardVideo. waitingForAd
 * is the flag shared by both paths, and initAds must run in onCreate before any TT load.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.R
import com.syvolin.cloud.floatwindow.FloatWindowUtil
import com.syvolin.cloud.newCloud.IShareManager
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean
import com.syvolin.cloud.newCloud.image.AppUpgradeApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

/**
 * Loading dialogs, helper toasts, httpEngine and scopeProvider are used here but are not declared
 * in this class, so they come from ChinaPurchaseActivity.
 */
@Route(path = "/task/attend")
class TaskActivity : ChinaPurchaseActivity(), RewardVideoADListener {

    /**
     * Holds the GDT ad from the latest loadGdtRewardVideo call; each load replaces it.
     */
    private var rewardVideoAd: RewardVideoAD? = null
    /**
     * True from GDT onADLoad until the next load or onError. The bridge also checks hasShown and
     * the expiry time before it reuses the ad.
     */
    private var rewardAdReady = false
    /**
     * True while a page request still waits for an ad to load or for its reward. Load and reward
     * callbacks only answer the page while it is true, and they clear it.
     */
    private var waitingForAd = false
    /**
     * Each bridge call that takes a handler overwrites this one, so only the latest request
     * receives the answer.
     */
    private var completionCallback: CompletionHandler<String>? = null
    /**
     * Set by onRewardVideoCached; taskShowAdVideoV2 reuses ttRewardVideoAd only when this is true.
     */
    private var ttAdLoaded = false
    private var ttRewardVideoAd: TTRewardVideoAd? = null
    /**
     * Created in initAds. loadTtRewardVideo dereferences it with !!, so it depends on onCreate
     * having run.
     */
    private var ttAdNative: TTAdNative? = null
    /**
     * Set by taskOpenUrl, so that onResume answers "1" when this activity comes back to the
     * foreground.
     */
    private var resumeCallbackPending = false
    private val logTag = "TaskActivity"
    private val taskJsApi = TaskJsBridge()
    /**
     * Both ids stay empty unless initAds matches the package name.
     */
    private var gdtPosId = ""
    private var ttCodeId = ""
    /**
     * Starts at -1 and is overwritten with the server's status when checkUpgradeStatus gets a
     * reply.
     */
    private var status:Int? = -1

    /**
     * The app code sent is the part of versionName before the first underscore, so "abc_1.2" sends
     * "abc". Empty names, and names with no underscore, send no request.
     */
    private fun checkUpgradeStatus() {
        try {
            var packageInfo = packageManager?.getPackageInfo(packageName, 0)
            var versionName = packageInfo?.versionName
            var versionNameEmpty =versionName?.isEmpty()
            if (versionNameEmpty!=null) {
                if (versionNameEmpty){
                    return
                }
            }
            if (versionName != null && versionName.contains("_")){
                var appCode = versionName.substring(0, versionName.indexOf("_"))
                AppUpgradeApi.getInstance().getUpgradeInfo(appCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : ResultObserver<AppUpgradeInfoBean>() {
                            override fun onNext(appUpgradeInfoBean: AppUpgradeInfoBean) {
                                status = appUpgradeInfoBean.status
                                Log.i("TAG","status："+status)
                            }
                            override fun onError(e: Throwable) {
                                super.onError(e)
                            }
                        })
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Its methods are called from the page through the JsBridge that createJsBridge returns. Each
     * method that touches the UI or activity state first hops to the main thread.
     */
    inner class TaskJsBridge : PurchaseJsApi() {
        @JavascriptInterface
        fun taskShowAdVideo(platform: Any, callback: CompletionHandler<String>) {
            // Without overlay permission no ad is tried. The user is sent to the settings screen,
            // and the callback is neither stored nor answered.
            if (FloatWindowUtil .isFloatWindowEnabled(applicationContext)) {
                runOnUiThread {
                    showLoading()
                    completionCallback = callback
                    // A loaded GDT ad is reused only if it is unshown and at least one second
                    // remains before expireTimestamp. With expireTimestamp 60000 and
                    // elapsedRealtime 59500, the test 59500 < 59000 fails, so a new ad is loaded.
                    if (rewardAdReady && rewardVideoAd != null && !rewardVideoAd!!
                            .hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd!!.expireTimestamp - 1000
                    ) {
                        dismissLoading()
                        AppLogger.debugTagged(getLogTag(), "show ad onclick")
                        waitingForAd = false
                        rewardVideoAd!!.showAD()
                    } else {
                        // Because this flag is set, onADLoad shows the ad once it arrives, and
                        // onError answers "0".
                        waitingForAd = true
                        loadGdtRewardVideo()
                    }
                }
            } else {
                openOverlayPermissionSettings()
            }
        }

        @JavascriptInterface
        fun taskShowAdVideoV2(platform: Any, callback: CompletionHandler<String>) {
            if (FloatWindowUtil.isFloatWindowEnabled(applicationContext)) {
                runOnUiThread {
                    showLoading()
                    completionCallback = callback
                    platform.toString()
                    // The argument must be JSON text with a "platform" key: "0" picks GDT, and any
                    // other value picks TT. Text without that key, or text that is not JSON,
                    // throws inside the runnable.
                    val jsonObject = JSONObject(platform.toString())
                    if (TextUtils.equals(jsonObject.getString("platform"), "0")) {
                        if (rewardAdReady && rewardVideoAd != null && !rewardVideoAd!!
                                .hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd!!.expireTimestamp - 1000
                        ) {
                            dismissLoading()
                            AppLogger.debugTagged(getLogTag(), "show ad onclick")
                            waitingForAd = false
                            rewardVideoAd!!.showAD()
                        } else {
                            waitingForAd = true
                            loadGdtRewardVideo()
                        }
                    } else {
                        // A TT ad is shown right away only after onRewardVideoCached has marked it
                        // loaded.
                        if (ttRewardVideoAd != null && ttAdLoaded) {
                            dismissLoading()
                            ttRewardVideoAd!!.showRewardVideoAd(
                                this@TaskActivity,
                                TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                                "scenes_test"
                            )
                            // The flag is left true so that onRewardVerify or onRewardArrived
                            // still answers the page with "1".
                            waitingForAd = true
                        } else {
                            waitingForAd = true
                            // onRewardVideoCached shows the ad once it is cached, because
                            // waitingForAd is true.
                            loadTtRewardVideo()
                        }
                    }
                }
            } else {
                openOverlayPermissionSettings()
            }
        }

        @JavascriptInterface
        override fun getIsAppImplementFunc(method: Any): String {
            // Gives "1" when TaskJsBridge has a public method with that exact name, and "0"
            // otherwise.
            return hasJsApiMethod(method.toString())
        }

        @JavascriptInterface
        fun getVersionInfo(any:Any):String{
            var packageInfo: PackageInfo? = null
            try {
                val packageManager = applicationContext.packageManager
                packageInfo =
                    packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_CONFIGURATIONS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val sb = StringBuilder()
            sb.append("android;").append(packageInfo!!.versionCode).append(";").append(packageInfo.versionName)
            return sb.toString()
        }

        @JavascriptInterface
        fun taskWechatShare(data: Any) {
            runOnUiThread {
                // Nothing is copied or opened when the target package is not installed; only a
                // toast appears.
                if (!isWeChatInstalled(baseContext)) {
                    helper.showShortToastRes(R.string.cloud_order_pay_no_install_weixin)
                    return@runOnUiThread
                }
                val jsonObject = JSONObject(data.toString())
                AppLogger.errorTagged(
                    getLogTag(),
                    "start share to wechat " + jsonObject
                )
                val clipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets content and url joined with no separator, so content "ab" and
                // url "cd" become "abcd".
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        jsonObject.getString("content") + jsonObject.getString("url")
                    )
                )
                try {
                    // This opens the other app's launcher screen. The shared text travels only
                    // through the clipboard, for the user to paste.
                    val intent = Intent(Intent.ACTION_MAIN)
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = cmp
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    helper.showShortToastRes(R.string.cloud_order_pay_no_install_weixin)
                }
            }
        }

        @JavascriptInterface
        fun taskQQShare(data: Any) {
            runOnUiThread {
                val jsonObject = JSONObject(data.toString())
                AppLogger.errorTagged(getLogTag(), "start share to qq $jsonObject")
                // When no share manager is registered, the request is silently ignored.
                val shareManager = CloudFacade.shareManager
                if (shareManager != null) {
                    shareManager.share(
                        IShareManager.ShareType.TYPE_QQ,
                        "",
                        jsonObject.getString("content"),
                        jsonObject.getString("content") + jsonObject.getString("url")
                    )
                }
            }
        }

        @JavascriptInterface
        fun taskOpenUrl(any: Any, callback: CompletionHandler<String>) {
            runOnUiThread {
                // Starts a new TaskActivity for the given path. This activity's onResume answers
                // the callback with "1" once the user returns.
                val intent = Intent(this@TaskActivity, TaskActivity::class.java)
                intent.putExtra("path", any.toString())
                startActivity(intent)
                completionCallback = callback
                resumeCallbackPending = true
            }
        }

        @JavascriptInterface
        fun taskGoCloudManager(any: Any) {
            runOnUiThread {
                val intent = Intent(this@TaskActivity, CloudManagementActivity::class.java)
                startActivity(intent)
            }
        }

        @JavascriptInterface
        override fun startNewPage(any: Any) {
            runOnUiThread {
                // Same as taskOpenUrl but with no callback, so nothing is answered on return.
                val intent = Intent(this@TaskActivity, TaskActivity::class.java)
                intent.putExtra("path", any.toString())
                startActivity(intent)
            }
        }

        @JavascriptInterface
        fun toAppAlertListPage(any: Any) {
            runOnUiThread {
                // Finishes with result code 20 (10 in toAppDeviceListPage) and passes back the
                // intent that launched this activity.
                setResult(20,intent)
                this@TaskActivity.finish()
            }
        }

        @JavascriptInterface
        fun toAppDeviceListPage(any: Any) {
            runOnUiThread {
                setResult(10,intent)
                this@TaskActivity.finish()
            }
        }
    }

    /**
     * The overlay settings screen exists only from API 23 (M). Older versions, and devices with no
     * handler for it, get a toast instead.
     */
    private fun openOverlayPermissionSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                // onActivityResult checks request code 2021 to recognize the return from this
                // screen.
                startActivityForResult(intent, 2021)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                helper.showShortToastRes(R.string.permission_suspend)
            }
        } else {
            helper.showShortToastRes(R.string.permission_suspend)
        }
    }

    public override fun getLogTag(): String {
        return logTag
    }

    override fun createJsBridge(): H5Activity.JsBridge {
        AppLogger.debugTagged(getLogTag(), "use task js api")
        return taskJsApi
    }

    /**
     * Uses reflection over the public methods of taskJsApi's class, inherited ones included. Only
     * names are compared, so overloads and parameters do not matter.
     */
    override fun hasJsApiMethod(method: String): String {
        try {
            val methods = taskJsApi.javaClass.methods
            for (m in methods) {
                if (m.name == method) {
                    return "1"
                }
            }
        } catch (e: Exception) {
            AppLogger.errorTagged(getLogTag(), "reflect error $e")
        }

        return "0"
    }

    /**
     * Returns true as soon as an installed package has exactly the checked name. A null or empty
     * list gives false.
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val packageInfos = context.packageManager
            .getInstalledPackages(0)
        if (packageInfos != null) {
            for (i in 0 until packageInfos.size) {
                val packageName = packageInfos[i].packageName
                if (packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Each call builds a new RewardVideoAD with this activity as its listener. rewardAdReady stays
     * false until onADLoad.
     */
    private fun loadGdtRewardVideo() {
        AppLogger.debugTagged(getLogTag(), "packageName:$packageName")
        AppLogger.debugTagged(getLogTag(), "gdt_ad_pos_id:$gdtPosId")
        rewardVideoAd = RewardVideoAD(this, gdtPosId, this)
        rewardAdReady = false
        rewardVideoAd!!.loadAD()
    }

    /**
     * SDK callbacks may come off the main thread, so showing the ad is posted to the UI thread.
     * When no request is waiting, the ad is only marked ready.
     */
    override fun onADLoad() {
        AppLogger.infoTagged(getLogTag(), "GDT onADLoad")
        rewardAdReady = true
        if (waitingForAd) {
            runOnUiThread {
                dismissLoading()
                rewardVideoAd!!.showAD()
                waitingForAd = false
            }
        }
    }

    override fun onVideoCached() {
        AppLogger.infoTagged(getLogTag(), "GDT onVideoCached")
    }

    override fun onADShow() {
        AppLogger.infoTagged(getLogTag(), "GDT onADShow")
    }

    override fun onADExpose() {
        AppLogger.infoTagged(getLogTag(), "GDT onADExpose")
    }

    /**
     * Answers "1" whenever GDT grants a reward, whether or not waitingForAd is set.
     */
    override fun onReward(variableMap: MutableMap<String, Any>?) {
        AppLogger.infoTagged(
            getLogTag(),
            "GDT onReward variableMap=$variableMap"
        )
        completionCallback?.complete("1")
    }

    override fun onADClick() {
        AppLogger.infoTagged(getLogTag(), "GDT onADClick")
    }

    override fun onVideoComplete() {
        AppLogger.infoTagged(getLogTag(), "GDT onVideoComplete")
    }

    override fun onADClose() {
        AppLogger.infoTagged(getLogTag(), "GDT onADClose")
    }

    /**
     * Marks the GDT ad unusable. answerAdLoadFailed then answers "0" only if a request is waiting.
     */
    override fun onError(adError: AdError?) {
        AppLogger.errorTagged(
            getLogTag(),
            "GDT onError, adError=" + adError?.errorCode + ", " + adError?.errorMsg
        )
        rewardAdReady = false
        answerAdLoadFailed()
    }

    /** Ends the wait for an ad that failed to load: the loading goes and the page hears "0". */
    private fun answerAdLoadFailed() {
        // The loading view is dismissed even when nothing waits. "0" is sent only to a pending
        // request, and only once, because the flag is cleared first.
        runOnUiThread {
            dismissLoading()
            if (waitingForAd) {
                waitingForAd = false
                completionCallback?.complete("0")
            }
        }
    }

    private fun loadTtRewardVideo() {
        // Uses ttCodeId from initAds and the current user's id. The express view size is fixed at
        // 500 by 500 in vertical orientation.
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(ttCodeId)
            .setExpressViewAcceptedSize(500f, 500f)
            .setUserID(httpEngine.user.userId)
            .setMediaExtra("media_extra")
            .setOrientation(TTAdConstant.VERTICAL)
            .build()
        ttAdNative!!.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                AppLogger.errorTagged(getLogTag(), "TT onError, errCode=$code, errMsg=$message")
                answerAdLoadFailed()
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                // A newly loaded ad counts as not ready until onRewardVideoCached.
                ttAdLoaded = false
                ttRewardVideoAd = ad
                ttRewardVideoAd!!.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        AppLogger.debugTagged(getLogTag(), "TT onADShow")
                    }

                    override fun onAdVideoBarClick() {
                        AppLogger.debugTagged(getLogTag(), "TT onAdVideoBarClick")
                    }

                    override fun onAdClose() {
                        AppLogger.debugTagged(getLogTag(), "TT onAdClose")
                    }

                    override fun onVideoComplete() {
                        AppLogger.debugTagged(getLogTag(), "TT onVideoComplete")
                    }

                    override fun onVideoError() {
                        AppLogger.errorTagged(getLogTag(), "TT onVideoError")
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                        AppLogger.debugTagged(getLogTag(), "TT onRewardVerify, rewardVerify=$rewardVerify, rewardAmount=$rewardAmount, rewardName=$rewardName")
                        // Both onRewardVerify and onRewardArrived can report a reward. Whichever
                        // runs first removes the listener and clears waitingForAd, so the page
                        // gets "1" only once.
                        if (waitingForAd) {
                            ttRewardVideoAd!!.setRewardAdInteractionListener(null)
                            waitingForAd = false
                            completionCallback!!.complete("1")
                        }
                        // Dropping the ad after a reward makes the next V2 request load a new TT
                        // ad.
                        ttRewardVideoAd = null
                    }

                    override fun onSkippedVideo() {
                        AppLogger.debugTagged(getLogTag(), "TT onSkippedVideo")
                    }

                    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                        AppLogger.debugTagged(getLogTag(), "TT onRewardVerify, rewardVerify=$isRewardValid, rewardType=$rewardType")
                        if (waitingForAd) {
                            ttRewardVideoAd!!.setRewardAdInteractionListener(null)
                            waitingForAd = false
                            completionCallback!!.complete("1")
                        }
                        ttRewardVideoAd = null
                    }
                })
            }

            override fun onRewardVideoCached() {
                AppLogger.errorTagged(getLogTag(), "TT onRewardVideoCached")
                // The ad is shown automatically only if a page request is still waiting. Otherwise
                // it stays cached for the next V2 call.
                ttAdLoaded = true
                if (waitingForAd) {
                    runOnUiThread {
                        dismissLoading()
                        waitingForAd = false
                        ttRewardVideoAd!!.showRewardVideoAd(
                            this@TaskActivity,
                            TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                            "scenes_test"
                        )
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the return from the overlay settings screen. If permission is still off a
        // toast appears, and the ad request is not retried.
        if (requestCode == 2021 && !FloatWindowUtil.isFloatWindowEnabled(applicationContext)) {
            helper.showShortToastRes(R.string.permission_suspend)
        }
    }

    /**
     * Must run before any TT load, because it creates ttAdNative and chooses the ad ids.
     */
    private fun initAds() {
        ttAdNative = TTAdSdk.getAdManager().createAdNative(this)
        // The ad ids depend on the application package name. Packages that match neither branch
        // keep empty ids.
        if (TextUtils.equals(packageName, "com.yunyi.smartcamera")){
            AppLogger.errorTagged("===","==111")
            gdtPosId = "YOUR_GDT_POS_ID_1"
            ttCodeId = "YOUR_TT_CODE_ID_1"
        }
        if (TextUtils.equals(packageName, "com.dorvania.yicamera")){
            AppLogger.errorTagged("===","==222")
            gdtPosId = "YOUR_GDT_POS_ID_2"
            ttCodeId = "YOUR_TT_CODE_ID_2"
            var manufacturer = Build.MANUFACTURER
            var brand = Build.BRAND
            var huaweiManufacturer = manufacturer.contains("HUAWEI")
            var huaweiBrand = brand.contains("HUAWEI")
            // Only for the second package, and only when the manufacturer or brand contains the
            // checked string, does it refresh the upgrade API and request the status.
            if (huaweiManufacturer || huaweiBrand){
                AppUpgradeApi.getInstance().refresh()
                checkUpgradeStatus()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAds()
    }

    override fun onResume() {
        super.onResume()
        // Set only by taskOpenUrl. It is cleared before answering, so later resumes do not send
        // "1" again.
        if (resumeCallbackPending && completionCallback != null) {
            resumeCallbackPending = false
            completionCallback!!.complete("1")
        }
    }
}
