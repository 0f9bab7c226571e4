/*
 * Hosts a web page in a DWebView and exposes a JavaScript bridge through which the page asks the
 * app for device, user, host and platform data, sends statistics and opens or closes screens.
 * onCreate looks up the device from the "uid" extra and reads the "path" extra. It then configures
 * the WebView, attaches the bridge and loads the page. The WebViewClient records each started URL
 * in pageUrl, and getUserInfo compares that URL's host with path's host before handing out the
 * token. Each instance subscribes to RefreshPageEvent, so a page can make matching open pages
 * reload. Subclasses customize the activity through createJsBridge and onWebViewReady, both called
 * during onCreate.
 */
package com.syvolin.base.h5

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.uber.autodispose.AutoDispose
import com.syvolin.base.BaseApplication
import com.syvolin.base.EventBus
import com.syvolin.base.R
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.YiStatistic
import com.syvolin.base.component.HttpEngine
import com.syvolin.base.event.ChatbotSwitchEvent
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.LoadingHelper
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.SimpleBarRootActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONObject
import wendu.dsbridge.DWebView

open class H5Activity : SimpleBarRootActivity() {
    /**
     * Set only when the launching intent carries "uid", and used solely to look up device.
     */
    private var uid: String? = null
    /**
     * Stays null when no uid was passed; getDeviceInfo then returns an empty JSON object.
     */
    private var device: DeviceStatus? = null

    protected var loader: LoadingHelper? = null
    /**
     * Holds the URL from the "path" extra; getUserInfo also uses it as the reference host.
     */
    protected var path = ""
        private set

    /**
     * Assigned in onCreate and set to null in onDestroy; the !! uses below rely on calls falling
     * between those two points.
     */
    var dWebView: DWebView? = null
        private set

    // The page the WebView is showing; the bridge reads it on its own thread.
    @Volatile
    private var pageUrl: String? = null

    /**
     * These are filled by appComponent.openH5(this) at the start of onCreate; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userDataSource: Account
    lateinit var deviceDataSource: DeviceManager
    lateinit var httpEngine: HttpEngine
    lateinit var yiStatistic: YiStatistic


    /**
     * Injection runs first so deviceDataSource and the other injected fields are set before the
     * device lookup below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as BaseApplication).appComponent.openH5(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        if (intent.hasExtra("uid")) {
            uid = intent.getStringExtra("uid")
        }
        device = if (uid != null) deviceDataSource.findDevice(uid!!) else null


        path = intent.getStringExtra("path")
        // URLs outside the chatbot prefix are stored under KEY_CONST_CHATBOT_URL; chatbot pages
        // themselves are not stored.
        if (path != null && !path.startsWith("https://chatbot.example")) {
            PreferenceHelper.getInstance().putString("KEY_CONST_CHATBOT_URL", path)
        }
        dWebView = findView(R.id.dWebview) as DWebView

        val ws = dWebView!!.settings
        ws.domStorageEnabled = true

        // Below Jelly Bean the setter is reached by reflection; a failure is only logged and
        // loading continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                val webSettingsClass: Class<*> = dWebView!!.settings.javaClass
                val allowUniversalAccessFromFileURLs = webSettingsClass.getMethod("setAllowUniversalAccessFromFileURLs", Boolean::class.javaPrimitiveType)
                if (allowUniversalAccessFromFileURLs != null) {
                    allowUniversalAccessFromFileURLs.invoke(dWebView!!.settings, true)
                }
            } catch (ex: Exception) {
                AppLogger.impl.error("enable universal access failed $ex")
            }

        } else {
            dWebView!!.settings.allowUniversalAccessFromFileURLs = true
        }
        dWebView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The bridge is registered without a namespace before loadUrl, so page scripts can call
        // its methods directly.
        dWebView!!.addJavascriptObject(createJsBridge(), null)
        // A path containing "noonlight" gets a fresh LoadingHelper; any other path just releases
        // an existing one.
        if (path.contains("noonlight")) {
            loader?.release()
            loader = LoadingHelper(this)
        } else {
            loader?.release()
        }
        dWebView!!.loadUrl(path)
        dWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Records the URL at the start of each navigation, so getUserInfo checks the page
                // currently shown rather than only the first one.
                pageUrl = url
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                AppLogger.impl.error("page finished url = ${dWebView!!.url} title = ${dWebView!!.title}")
                // Same rule as for path: each finished non-chatbot page replaces the stored URL
                // and posts a ChatbotSwitchEvent.
                if (dWebView!!.url != null && !dWebView!!.url.startsWith("https://chatbot.example")) {
                    PreferenceHelper.getInstance().putString("KEY_CONST_CHATBOT_URL", dWebView!!.url)
                    EventBus.getDefault().post(ChatbotSwitchEvent())
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                AppLogger.impl.error("should not override url = $url")
                try {
                    if ((!url!!.startsWith("http://") && !url.startsWith("https://")) || url.contains("meituan")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                    return false
                } catch (e: Exception) {
                    return true
                }
            }
        }
        // The loading indicator stays up until onProgressChanged reports 100.
        showLoading(1)
        dWebView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    dismissLoading(1)
                    AppLogger.impl.error("progress changed url = ${dWebView!!.url} title = ${dWebView!!.title}")
                }
            }

            override fun onReceivedTitle(view: WebView?, tl: String?) {
                super.onReceivedTitle(view, tl)
                // The activity title follows the page title.
                title = dWebView!!.title
                AppLogger.impl.error("on received title url = ${dWebView!!.url} title = ${dWebView!!.title}")
            }
        }
        onWebViewReady()
        subscribeRefreshEvents()
    }

    private var refreshSubscription: Disposable? = null

    private fun subscribeRefreshEvents() {
        refreshSubscription = EventBus.getDefault().toObservable(RefreshPageEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<RefreshPageEvent>(scopeProvider))
                .subscribe(Consumer {
                    AppLogger.impl.debug("need refresh path = ${it.url}")
                    AppLogger.impl.debug("current url = ${dWebView!!.url}")
                    if (dWebView!!.url.contains(it.url)) {
                        dWebView!!.reload()
                        AppLogger.impl.debug("do reload")
                    }
                })
    }

    /**
     * Disposes explicitly in onDestroy as well as through AutoDispose.
     */
    private fun disposeRefreshSubscription() {
        refreshSubscription?.dispose()
    }

    /**
     * Subclasses override this to supply a JsBridge subclass; it is called once in onCreate,
     * before the page loads.
     */
    protected open fun createJsBridge(): JsBridge {
        AppLogger.impl.error("use origin js api")
        return JsBridge()
    }

    override fun onDestroy() {
        // Refresh events are stopped before the WebView is destroyed and set to null, because the
        // event handler dereferences dWebView with !!.
        disposeRefreshSubscription()
        loader?.release()
        dWebView?.destroy()
        dWebView = null
        super.onDestroy()
    }

    /**
     * On API 21..25, skips the override when the activity's ui mode already matches the application's.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N_MR1 &&
                resources.configuration.uiMode == applicationContext.resources.configuration.uiMode) {
            return
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Goes back in web history first and leaves the activity only when no history is left.
     */
    override fun onBackPressed() {
        if (dWebView!!.canGoBack()) {
            dWebView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * This hook is called at the end of onCreate, after the clients are set and loading has
     * started; it does nothing here.
     */
    protected open fun onWebViewReady() {

    }

    companion object Launcher {
        /**
         * Shared by every instance and page through getData/setData, and kept for the life of the
         * process.
         */
        var lastUrl = ""

        @JvmStatic
        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, H5Activity::class.java)
            intent.putExtra("path", url)
            activity.startActivity(intent)
        }
    }

    override fun onNavigationIconClick(v: View) {
        onBackPressed()
    }

    /**
     * These methods run on the WebView's JavaScript thread, so the ones that touch UI post to
     * runOnUiThread. The argument is the value passed from JavaScript, and several methods ignore
     * it.
     */
    open inner class JsBridge {

        @JavascriptInterface
        fun getDeviceInfo(any: Any): String {
            val j = JSONObject()
            // Fields map as written: "did" gets roomName and "uid" gets deviceName.
            if (device != null) {
                j.accumulate("did", device?.roomName)
                j.accumulate("uid", device?.deviceName)
                j.accumulate("nickname", device?.nickname)
            }
            return j.toString()
        }

        @JavascriptInterface
        fun getHost(any: Any): String {
            return httpEngine.serverInfo.server.host
        }

        @JavascriptInterface
        fun getUserInfo(any: Any): String {
            val mshyUser = userDataSource.profile
            val j = JSONObject()
            // The user's token goes only to pages of the site that the app opened.
            if (Uri.parse(pageUrl ?: path).host != Uri.parse(path).host) {
                return j.toString()
            }
            j.accumulate("userid", mshyUser.userId)
            j.accumulate("token", mshyUser.token)
            j.accumulate("tokensecret", mshyUser.tokenSecret)
            j.accumulate("country", mshyUser.country)
            j.accumulate("region", mshyUser.region)
            return j.toString()
        }

        @JavascriptInterface
        fun onEvent(any: Any) {
            try {
                var eventBuilder = yiStatistic.newEvent(this@H5Activity)
                val json = JSONObject(any.toString())
                json.optString("category")?.let {
                    eventBuilder = eventBuilder.category(it)
                }
                val events = json.optJSONArray("data")
                events?.let {
                    for (i in 0 until events.length()) {
                        val eventItem = events.getJSONObject(i)
                        val key = eventItem.getString("key")
                        val value = eventItem.getString("value")
                        eventBuilder = eventBuilder.param(key, value)
                    }
                }
                eventBuilder.send()
            } catch (e: Exception) {
                AppLogger.impl.error("onEvent error $e")
            }
        }

        @JavascriptInterface
        open fun sendEvent(message: Any) {

        }

        @JavascriptInterface
        open fun startNewPage(any: Any) {
            runOnUiThread {
                val intent = Intent(this@H5Activity, H5Activity::class.java)
                intent.putExtra("path", any.toString())
                startActivity(intent)
            }
        }

        @JavascriptInterface
        fun closeCurrentPage(any: Any) {
            finish()
        }

        @JavascriptInterface
        fun getPackageName(any: Any): String {
            return baseContext.packageName
        }

        @JavascriptInterface
        fun getAppName(any: Any): String {
            // Maps the package name to a label and falls back to "yihome".
            return when (baseContext.packageName?:"") {
                "com.yunyi.smartcamera", "com.yunyi.smartcamera.international", "com.yunyi.smartcamera.yuanren","com.yunyi.smartcamera.yuanren.international" -> "neutral"
                "com.yitechnology.kamihome" -> "kami"
                else -> "yihome"
            }
        }

        @JavascriptInterface
        fun getPlatform(any: Any): String {
            return "Android"
        }

        @JavascriptInterface
        fun getData(any: Any): String {
            // Returns what setData last stored from any instance, or "" if nothing has been set
            // yet.
            return lastUrl
        }

        @JavascriptInterface
        fun setData(any: Any) {
            lastUrl = any.toString()
        }

        @JavascriptInterface
        fun showToast(message: Any) {
            getHelper().showShortToast(message.toString())
        }

        @JavascriptInterface
        fun refreshPage(any: Any) {
            // Every subscribed H5Activity receives the event, including this one.
            EventBus.getDefault().post(RefreshPageEvent(any.toString()))
        }

        @JavascriptInterface
        fun dismissLoading(any: Any) {
            runOnUiThread {
                // The bridge method shadows the activity's method, so the qualified
                // this@H5Activity is needed to reach it.
                this@H5Activity.dismissLoading()
            }
        }

        @JavascriptInterface
        fun showLoading(any: Any) {
            runOnUiThread {
                this@H5Activity.showLoading()
            }
        }
    }

}
