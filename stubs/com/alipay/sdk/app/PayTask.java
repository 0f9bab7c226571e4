package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. No Alipay
 * app or server stands behind it: every payment ends as cancelled by the user (resultStatus
 * "6001"), so nothing is ever paid.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Returns Alipay's result map: resultStatus "6001" (cancelled), an empty result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
