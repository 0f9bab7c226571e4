// TEMP shared (part "services"): a minimal stand-in for the first-commit activity/CloudImageIndexActivityInjector of part "image",
// only the methods DaggerCloudComponent calls. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.activity;

public final class CloudImageIndexActivityInjector {
    public static void injectDeviceRepository(CloudImageIndexActivity instance, com.syvolin.base.bean.DeviceManager value) {
    }
    public static void injectDateFormatter(CloudImageIndexActivity instance, com.syvolin.base.bean.Account value) {
    }
    public static void injectCloudQuery(CloudImageIndexActivity instance, com.syvolin.cloud.newCloud.image.CloudImageManager value) {
    }
}
