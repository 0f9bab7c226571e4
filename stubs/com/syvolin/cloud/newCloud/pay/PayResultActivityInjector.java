// TEMP shared (part "services"): a minimal stand-in for the first-commit pay/PayResultActivityInjector of part "purchase",
// only the methods DaggerCloudComponent calls. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.pay;

public final class PayResultActivityInjector {
    public static void injectPayOrderInfo(PayResultActivity instance, com.syvolin.cloud.newCloud.api.CloudRepository value) {
    }
    public static void injectBean(PayResultActivity instance, com.syvolin.base.bean.Account value) {
    }
}
