// TEMP shared (part "services"): a minimal stand-in for the first-commit pay/PayResultActivity of part "purchase",
// only the type the cloud graph (CloudComponent, DaggerCloudComponent) names. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.pay;

public class PayResultActivity extends android.app.Activity {
}
