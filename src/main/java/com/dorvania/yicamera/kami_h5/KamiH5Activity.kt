/*
 * Hosts a bundled HTML page in a DSBridge DWebView and passes device and user data both ways
 * between the page and native screens. onCreate reads the device uid, model, name and page key
 * from the intent, works out a height in density-independent units, registers JsBridge and loads
 * the local index page. When loading first reaches 100 percent, it pushes user info, language, the
 * height and then the page key with its device arguments, in that order and only once. Calls from
 * the page land on JsBridge methods, which show toasts, post bus events, open other screens or
 * finish this one. The QR scan path goes through a permission request and returns through
 * onActivityResult into the page's bind handler.
 */
package com.dorvania.yicamera.kami_h5

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.WebViewActivity
import com.dorvania.yicamera.activity.camera.connection.AppVersionQRCodeScanActivity
import com.dorvania.yicamera.activity.camera.connection.CameraBindSuccessActivity
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.DeviceSimpleInfo
import com.dorvania.yicamera.bean.UserInfo
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.kami_h5.ajax.AjaxHandler
import com.dorvania.yicamera.kami_h5.jsinit.H5InitKeys
import com.dorvania.yicamera.util.DisplayUtil
import com.syvolin.base.EventBus
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.event.SwitchToMainEvent
import com.syvolin.base.prefs.permission.PermissionCallback
import com.syvolin.base.prefs.permission.PermissionHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.log.AntsLog
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.io.UnsupportedEncodingException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered under this route path, so the router can open it as well as launch.
 */
@Route(path = "/system/kamih5activity")
class KamiH5Activity : BaseActivity() {

    /**
     * Set in onCreate and cleared in onDestroy; the many !! uses assume calls happen between those
     * two points.
     */
    private var webView: DWebView? = null
    /**
     * Holds a height, not a width: screen height in dp, minus the status bar except on the
     * DeviceWarn page, later sent by sendScreenWidthToWeb.
     */
    private var pageWidth: Int = 0

    val TAG = KamiH5Activity::class.java.simpleName
    private var deviceUid: String = ""
    private var deviceModel: String = ""
    private var deviceName: String = ""
    /**
     * Guards the init sequence so a later progress of 100, for example after a reload, does not
     * resend it.
     */
    private var firstLoad = true
    /**
     * Used both to pick layout behaviour and, through callJs, as the name of the page handler to
     * invoke.
     */
    private var pageType: String = pageNDeviceBind

    /**
     * Page values double as handler names on the page side, so they must match the names the HTML
     * registers.
     */
    companion object {
        val keyDid = "did"
        val keyDeviceModel = "DEVICE_MODEL"
        val keyDeviceName = "DEVICE_NAME"
        val keyPage = "page"

        public val pageNDeviceBind = "NDeviceBind"

        public val pageDeviceDetail = "DeviceDetail"

        public val pageNoGateWay = "NoGateWay"

        public val pageWDeviceBind = "WDeviceBind"

        public val pageNDeviceQrcode = "NDeviceQrcode"

        private val pageDeviceWarn = "DeviceWarn"

        public val pageScene = "Scene"

        public val pageMuchW10 = "MuchW10"

        private val urlIndex = "file:///android_asset/kami_h5/index.html"

        /**
         * With a null info the intent carries fixed literal uid and model strings and an empty
         * name.
         */
        fun launch(activity: Activity, info: DeviceInfo?, pagePath: String) {
            val intent = Intent(activity, KamiH5Activity::class.java)
            intent.putExtra(keyDid, (info?.uid) ?: "UID")
            intent.putExtra(keyDeviceModel, if (info == null) "MODEL" else info.model)
            intent.putExtra(keyDeviceName, if (info == null) "" else info.nickName)
            intent.putExtra(keyPage, pagePath)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kami_h5)
        // Absent extras become empty strings, so later code never sees null here.
        deviceUid = intent.getStringExtra(keyDid) ?: ""
        deviceModel = intent.getStringExtra(keyDeviceModel) ?: ""
        // An empty or missing page extra keeps the NDeviceBind default.
        if (!TextUtils.isEmpty(intent.getStringExtra(keyPage))) {
            pageType = intent.getStringExtra(keyPage).toString()
        }
        if ((intent.hasExtra(keyDeviceName) && !TextUtils.isEmpty(intent.getStringExtra(keyDeviceName)))) deviceName =
            intent.getStringExtra(keyDeviceName).toString()
        //设备告警页面需要全屏
        pageWidth = if (pageType == KamiH5Activity.pageDeviceWarn) {
            // Must run after setContentView, because it reads the first child of the content view.
            setContentFitsSystemWindows(this, false)
            // For a 2400 px high screen at density 3.0 this gives 800; the else branch with a 72
            // px status bar gives (2400 - 72) / 3 = 776.
            DisplayUtil.getScreenHeight(this).div(DisplayUtil.density).toInt()
        } else {
            DisplayUtil.getScreenHeight(this).minus(DisplayUtil.getStatusBarHeight(this)).div(DisplayUtil.density).toInt()
        }
        AntsLog.d(TAG, deviceUid)
        webView = findView(R.id.dWebview)
        // Lets the page use localStorage and sessionStorage.
        webView!!.settings.setDomStorageEnabled(true)
        setRenderPriorityHigh(webView!!.settings)
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // A null namespace puts the JsBridge methods in the default namespace, so the page calls
        // them by bare name.
        webView!!.addJavascriptObject(JsBridge(), null)
        webView!!.loadUrl(urlIndex)
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // User info, language and height go first so the page has its context before the
                // page handler routes to a view.
                if (firstLoad && newProgress == 100) {
                    sendUserInfoToWeb()
                    sendLanguage()
                    sendScreenWidthToWeb()
                    callJs(pageType, deviceUid, deviceModel)
                    firstLoad = false
                }
            }
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    /**
     * Scans the sub-devices of every gateway in the device list copy for the uid; if nothing
     * matches, only uid is set, and if several gateways hold it, the last match wins.
     */
    private fun buildDeviceSimpleInfo(uid: String): DeviceSimpleInfo {
        val deviceSimpleInfo = DeviceSimpleInfo()
        deviceSimpleInfo!!.uid = uid
        var deviceList = DeviceManager.getInstance().getDeviceListCopy()
        if (deviceList!!.isNotEmpty()) {
            var listGateway: ArrayList<DeviceInfo> = ArrayList()
            for (device in deviceList!!) {
                if (device!!.isGateway()) listGateway.add(device)
            }
            if (listGateway!!.isNotEmpty()) {
                for (gateway in listGateway) {
                    var childInfos = gateway!!.subDevices
                    if (childInfos!!.isNotEmpty()) {
                        var child = childInfos!!.firstOrNull { it!!.uid == uid }
                        if (child != null) {
                            // A child counts as online only if its gateway is too; an online child
                            // under an offline gateway becomes false, and the combined flag is
                            // written back to the child.
                            child.online = gateway.online && child.online
                            deviceSimpleInfo!!.name = child.nickName
                            deviceSimpleInfo!!.did = child.did
                            deviceSimpleInfo!!.signal_quality = child.signalQuality
                            deviceSimpleInfo!!.battery = child.batteryText
                            deviceSimpleInfo!!.online = child.online
                        }
                    }
                }
            }
        }

        AntsLog.d(TAG, "deviceSimpleInfo-----model.toString()=" + com.alibaba.fastjson.JSON.toJSONString(deviceSimpleInfo))

        return deviceSimpleInfo

    }

    /**
     * Matches the full Locale string case-insensitively, so only exactly zh_TW, zh_HK or zh_CN
     * give CN; values such as zh or zh_CN_#Hans fall back to EN.
     */
    private fun sendLanguage() {
        var language = "EN"
        val locale = Locale.getDefault().toString()
        if (!TextUtils.isEmpty(locale) && (locale.equals("zh_TW", true) || locale.equals("zh_HK", true) || locale.equals(
                "zh_CN",
                true
            ))
        ) {
            language = "CN"
        }
        webView!!.callHandler(H5InitKeys.getLangKey(), arrayOf(language))
    }


    /**
     * DeviceWarn handlers also receive the device name as a third argument; every other page gets
     * uid and model only.
     */
    private fun callJs(key: String, uid: String, model: String) {
        if (key == pageDeviceWarn) {
            webView!!.callHandler(key, arrayOf(uid, model, deviceName))
        } else {
            webView!!.callHandler(key, arrayOf(uid, model))
        }


    }

    private fun sendScreenWidthToWeb() {
        // Sent as an Any array so the Int is boxed for the bridge call.
        webView!!.callHandler(H5InitKeys.getHeightKey(), arrayOf<Any>(pageWidth))
    }

    /**
     * The page reads these four values by position, so their order is part of the contract with
     * the page.
     */
    private fun sendUserInfoToWeb() {
        val userInfo: UserInfo = UserManager.getInstance().getUser()

        val values = arrayOf(
            userInfo.getAccountName(),
            userInfo.getUserId(),
            userInfo.getToken(),
            userInfo.getTokenSecret(),
        )
        webView!!.callHandler(H5InitKeys.getUserKey(), values)
    }

    private fun setContentFitsSystemWindows(activity: Activity, fitSystemWindowsNeeded: Boolean) {
        val contentLayout = activity.findViewById<ViewGroup>(android.R.id.content)
        val content = contentLayout.getChildAt(0)
        // The SDK check passes on every supported level above ICE_CREAM_SANDWICH, so in practice
        // only the null child case skips the change.
        if (content != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            content.fitsSystemWindows = fitSystemWindowsNeeded
        }
    }


    /**
     * JavascriptInterface methods run on a WebView background thread, not the main thread, which
     * is why showLoading and showDeviceTipDialog hop to the UI thread.
     */
    inner class JsBridge : H5InitKeys {
        @JavascriptInterface
        fun showMessage(msg: Any) {
            getHelper().showShortToast(msg.toString())
        }

        @JavascriptInterface
        fun selectCameraType(type: Any) {
            // The argument is cast to String, so a non-string value from the page throws.
            getHelper().showShortToast(type as String)
        }


        @JavascriptInterface
        fun cameraBindGateway(any: Any) {
            toActivity(GatewayBindTutorialActivity::class.java)
            finish()
        }

        /**
         * RESULT_OK is set in both cases; a true argument also posts the two events and brings an
         * existing MainActivity to the front, clearing the activities above it and reusing that
         * instance.
         */
        @JavascriptInterface
        fun cameraBindFinish(any: Any) {
            AntsLog.d(TAG, "cameraBindFinish" + any.toString())
            setResult(RESULT_OK)
            if (any as Boolean) {
                EventBus.getInstance().post(SwitchToMainEvent())
                EventBus.getInstance().post(RefreshEvent2())
                val intent = Intent(this@KamiH5Activity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent)
            }
            finish()
        }

        @JavascriptInterface
        fun showLoading(any: Any) {
            doInUI {
                if (any as Boolean) showLoading() else dismissLoading()
            }
        }

        @JavascriptInterface
        fun cameraAlreadyBind(any: Any) {
            getHelper().showShortToast("设备已经被绑定")
            finish()
        }
        /**
         * The argument is the uid handed to CameraBindSuccessActivity under the "uid" key before
         * this screen closes.
         */
        @JavascriptInterface
        fun activeCloud(any: Any) {
            EventBus.getInstance().post(SwitchToMainEvent())
            var intent: Intent = Intent(this@KamiH5Activity, CameraBindSuccessActivity::class.java!!)
            intent.putExtra("uid", any as String)
            startActivity(intent)
            setResult(RESULT_OK)
            finish()
        }

        @JavascriptInterface
        @Throws(UnsupportedEncodingException::class, JSONException::class)
        fun onAjaxRequest(arg: Any, handler: CompletionHandler<Any>) {
            AntsLog.d(TAG, arg.toString())
            AjaxHandler.handleRequest(arg as JSONObject, handler)
        }

        @JavascriptInterface
        fun refreshDevice(model: Any) {
            AntsLog.d(TAG, "-----model.toString()" + model.toString() + ".toString()")
            when (model.toString()) {
                "n10" -> {
                    EventBus.getInstance().post(RefreshEvent2(true, 1))
                }
                "n20", "n30" -> {
                    EventBus.getInstance().post(RefreshEvent2(true, 2))
                }
                "w10" -> {
                    EventBus.getInstance().post(RefreshEvent2(true, 0))
                }
                else -> {
                    EventBus.getInstance().post(RefreshEvent2(false, 2))
                }
            }
        }

        @JavascriptInterface
        fun queryDeviceInfoByUid(uid: Any): String? {
            return com.alibaba.fastjson.JSON.toJSONString(buildDeviceSimpleInfo(uid as String))
        }

        @JavascriptInterface
        fun countStatistic(any: Any) {
            var eventId = any as String
            StatisticHelper.onEvent(applicationContext, eventId)
        }

        @JavascriptInterface
        fun countStatistic2(any: Any, any1: Any) {
            var eventId = any as String
            var label = any1 as String
            StatisticHelper.reportEventWithLabel(applicationContext, eventId, label)
        }


        //            url: 跳转的网页地址
        @JavascriptInterface
        fun startFAQWebView(any: Any) {
            var url = any as String
            WebViewActivity.launch(this@KamiH5Activity, null, url)
        }

        /**
         * Request code 103 goes to the permission helper; on grant, permissionCallback opens the
         * scanner with request code 2026, which onActivityResult matches.
         */
        @JavascriptInterface
        fun scanQrCode(any: Any) {
            val reqPermissions = arrayOf(Manifest.permission.CAMERA)
            val permissionHelper = PermissionHelper.getInstance(this@KamiH5Activity)
            permissionHelper.requestPermissions(this@KamiH5Activity, 103, permissionCallback, *reqPermissions)
        }

        @JavascriptInterface
        fun showDeviceTipDialog(any: Any, except: CompletionHandler<Boolean>) {
            runOnUiThread(Runnable { showDeleteDialog(except) })
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //扫描结束
        if (requestCode == 2026 && resultCode == Activity.RESULT_OK && data != null) {
            val info = data.getSerializableExtra("DeviceInfo") as DeviceInfo?
            if (info!!.isNDevice() || info!!.isNSubDevice()) {
                callJs(pageNDeviceBind, info!!.uid, info!!.model)
            }
        }

    }


    /**
     * Created when the activity is constructed, so it already exists whenever scanQrCode runs; a
     * denial does nothing.
     */
    private val permissionCallback = object : PermissionCallback {
        override fun onPermissionGranted(requestCode: Int) {
            val intent = Intent(this@KamiH5Activity, AppVersionQRCodeScanActivity::class.java)
            intent.putExtra("INTENT_FROM", 2)
            startActivityForResult(intent, 2026)
            StatisticHelper.onEvent(this@KamiH5Activity, YiEvent.BindTypeQRCodeScan)
        }

        override fun onPermissionsDenied(requestCode: Int, deniedPermissions: List<String?>) {
        }
    }


    /**
     * Looked up by reflection; any exception is caught and printed, leaving the WebView at its
     * default render priority.
     */
    private fun setRenderPriorityHigh(settings: WebSettings?) {
        try {
            val method = WebSettings::class.java.getDeclaredMethod("setRenderPriority", WebSettings.RenderPriority::class.java)
            method.invoke(settings, WebSettings.RenderPriority.HIGH)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a dialog, so it must run on the UI thread, which showDeviceTipDialog ensures through
     * runOnUiThread.
     */
    private fun showDeleteDialog(handler: CompletionHandler<Boolean>) {
        getHelper()?.showMessageDialogRes(R.string.system_deleteHint, object : DialogButtonListener {
            override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {
                handler.complete(false)
            }

            override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {
                handler.complete(true)
            }
        })
    }

}
