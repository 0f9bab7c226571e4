// TEMP shared (part "services"): a minimal stand-in for the first-commit fragment/CloudVideoFragmentInjector of part "video",
// only the methods DaggerCloudComponent calls. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.fragment;

public final class CloudVideoFragmentInjector {
    public static void injectPlayer(CloudVideoFragment instance, com.syvolin.base.component.AppParams value) {
    }
    public static void injectVideoModel(CloudVideoFragment instance, com.syvolin.cloud.newCloud.image.CloudImageManager value) {
    }
    public static void injectCloudPresenter(CloudVideoFragment instance, com.syvolin.cloud.newCloud.api.CloudRepository value) {
    }
    public static void injectDeviceInfo(CloudVideoFragment instance, com.syvolin.base.bean.DeviceManager value) {
    }
    public static void injectHelper(CloudVideoFragment instance, com.syvolin.base.component.HttpEngine value) {
    }
    public static void injectConfig(CloudVideoFragment instance, com.syvolin.base.bean.Account value) {
    }
    public static void injectUserInfo(CloudVideoFragment instance, com.syvolin.base.bean.BuilderProvider value) {
    }
}
