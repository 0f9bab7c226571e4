// TEMP shared (part "services"): a minimal stand-in for the first-commit activity/CloudVideoDownloadActivityInjector of part "video",
// only the methods DaggerCloudComponent calls. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.activity;

public final class CloudVideoDownloadActivityInjector {
    public static void injectUserInfoManager(CloudVideoDownloadActivity instance, com.syvolin.base.bean.DeviceManager value) {
    }
    public static void injectCloudAccountManager(CloudVideoDownloadActivity instance, com.syvolin.base.bean.Account value) {
    }
    public static void injectStatisticsManager(CloudVideoDownloadActivity instance, com.syvolin.base.bean.BuilderProvider value) {
    }
}
