/*
 * Web page activity whose page reports a payment outcome through JavaScript "callback.payResult";
 * any nonzero result posts RefreshEvent2, and every result closes the activity.
 */
package com.dorvania.yicamera.activity;

import android.webkit.JavascriptInterface;

import com.syvolin.base.EventBus;
import com.syvolin.base.event.RefreshEvent2;
import com.syvolin.log.AntsLog;

public class CoveBuyActivity extends WebViewActivity {

    @Override
    protected void initWebView() {
        super.initWebView();
        // Registered after super.initWebView, under the JavaScript name "callback".
        addJsInterface(new PayResultBridge(), "callback");
    }
    private class PayResultBridge {
        @JavascriptInterface
        public void payResult(int type) {
            AntsLog.e("", "pay result called " + type);
            if (type != 0) {
                EventBus.getInstance().post(new RefreshEvent2());
            }
            finish();
        }
    }
}
