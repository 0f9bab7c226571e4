// TEMP shared (part "services"): a minimal stand-in for the first-commit activity/CloudVideoActivityInjector of part "video",
// only the methods DaggerCloudComponent calls. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.activity;

public final class CloudVideoActivityInjector {
    public static void injectDeviceRepo(CloudVideoActivity instance, com.syvolin.base.bean.DeviceManager value) {
    }
    public static void injectCloudKeyProvider(CloudVideoActivity instance, com.syvolin.base.component.AppParams value) {
    }
}
