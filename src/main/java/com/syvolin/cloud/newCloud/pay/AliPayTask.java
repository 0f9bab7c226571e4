/*
 * Runs an Alipay payV2 call off the main thread and turns its result status into one of four
 * integer codes delivered to a callback on the main thread. The order string comes in as the first
 * execute() argument. The constructor's activity backs the SDK's PayTask, and AliPayResultParser
 * reduces the SDK's result map to a status string.
 */
package com.syvolin.cloud.newCloud.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayTask extends AsyncTask<String, Void, String> {
    private PayResultCallback callback;
    private Activity activity;

    public interface PayResultCallback {
        void onPayResult(int status);
    }

    public AliPayTask(Activity activity, String orderSn, String payInfo, PayResultCallback callback) {
        this.callback = callback;
        this.activity = activity;

    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] must hold the order string, so calling execute() with no argument fails here.
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(params[0], true);
        return new AliPayResultParser(result).parse();

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d("AliPay","resultStatus="+result );
            //支付成功
            if (TextUtils.equals(result, "9000")) {
                callback.onPayResult(5000);
                //等待支付结果确认
            } else if (TextUtils.equals(result, "8000")) {
                callback.onPayResult(5003);
                //支付取消
            } else if (TextUtils.equals(result, "6001")) {
                callback.onPayResult(5002);
            } else {
                //支付失败
                callback.onPayResult(5001);
            }
    }
}
