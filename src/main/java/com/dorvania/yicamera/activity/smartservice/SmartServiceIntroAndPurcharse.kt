/*
 * A web page activity that exposes a JavaScript object named "subscription", so the page can check
 * service validity and hand over a chosen product. When the page submits product JSON, the bridge
 * builds a CloudStorageInfo and turns this activity's own intent into one for
 * InternationalPurchaseActivity. It then records a purchase statistic and closes this page.
 */
package com.dorvania.yicamera.activity.smartservice

import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.CloudStorageInfo
import com.dorvania.yicamera.config.RegionConfig
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.config.AppUrlConfig
import com.syvolin.base.h5.H5Activity
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity
import com.syvolin.log.AntsLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class SmartServiceIntroAndPurcharse : H5Activity(){
    override fun onWebViewReady() {
        super.onWebViewReady()
        // Registered once the web view is ready; jsBridge is created along with the activity, so
        // it exists by then.
        dWebView!!.addJavascriptObject(jsBridge, "subscription")
    }

    private val jsBridge: H5Activity.JsBridge = SmartServiceJsBridge()

    inner class SmartServiceJsBridge : H5Activity.JsBridge() {
        @JavascriptInterface
        fun isSmartServiceValid():Boolean{
            return ServiceManager.getSharedInstance().isValid()
        }

        @JavascriptInterface
        fun submitProductInfo(json: Any) {
            val str = json as String
            AntsLog.d("submitProductInfo", "jsonInfo:$str")
            if (TextUtils.isEmpty(str)) return
            try {
                val productInfo = CloudStorageInfo()
                val jsonObject = JSONObject(str)
                val couponCode = jsonObject.optString("couponCode")
                jsonObject.optString("paymentType")
                val couponTime = jsonObject.optInt("couponTime")
                val freeUse = jsonObject.optBoolean("isFreeUse")
                // Missing keys fall back to the opt defaults (0, NaN, false) instead of throwing,
                // so only unparsable text reaches the catch.
                productInfo.serviceTime = jsonObject.optInt("serviceTime")
                productInfo.productId = jsonObject.optInt("productId")
                productInfo.productSubtype = jsonObject.optInt("productSubtype")
                productInfo.productPrice = jsonObject.optDouble("productPrice")
                productInfo.currency = jsonObject.optString("currency")
                productInfo.productType = jsonObject.optInt("productType")
                productInfo.supportAllDay = jsonObject.optBoolean("isSupportAllDay")
                val path =
                    AppUrlConfig.getServerUrl() + RegionConfig.updateLanguage() + "&flag=1"

                // Reuses this activity's intent, so its extras such as uid travel on to the
                // purchase screen; path is replaced below.
                val intent = intent
                //获取当前设备的昵称
                val array = JSONArray()
                val uid = intent.getStringExtra("uid")
                val device = DeviceManager.getInstance().getDeviceByUid(uid)
                // The nickname is sent as a one-element JSON array, such as ["Front door"], and
                // only when the uid matches a known device.
                if (device != null) {
                    array.put(device.nickname)
                    intent.putExtra("chooseDeviceNickname", array.toString())

                }

                intent.setClass(this@SmartServiceIntroAndPurcharse,
                    InternationalPurchaseActivity::class.java)
                intent.putExtra("INTENT_PRODUCT_STORAGE", productInfo)
                intent.putExtra("is_free_use", freeUse)
                intent.putExtra("cloudCouponCode", couponCode)
                intent.putExtra("cloudCouponTime", couponTime)
                intent.putExtra("path", path)
                startActivityForResult(intent, 4007)
                // The statistic key has the form subtype_serviceTime_allDay: subtype 2, service
                // time 30 and all-day support give "2_30_1".
                var purchaseInfo = "" + productInfo.productSubtype + "_" + productInfo?.serviceTime + "_"
                purchaseInfo =  if (productInfo?.supportAllDay == true) purchaseInfo + "1" else purchaseInfo + "0"
                StatisticHelper.recordPurchase(
                    this@SmartServiceIntroAndPurcharse,
                    purchaseInfo
                )
                // Closes the intro page once the purchase screen has been started.
                finish()
            } catch (e: JSONException) {
                AntsLog.d("submitProductInfo", "JSONException:$e")

            }
        }
    }
}
