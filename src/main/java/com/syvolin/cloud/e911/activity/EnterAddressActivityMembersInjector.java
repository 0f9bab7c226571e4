package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * The DeviceManager goes into appConfig and the BuilderProvider into yiStatistic; the field names,
 * not the parameter names, decide where each value lands.
 */
public final class EnterAddressActivityMembersInjector implements c.a_2<EnterAddressActivity> {
    public static void injectDeviceManager(EnterAddressActivity instance, DeviceManager deviceManager) {
        instance.appConfig = deviceManager;
    }

    public static void injectLocation(EnterAddressActivity instance, E911Repository location) {
        instance.e911Service = location;
    }

    public static void injectConfig(EnterAddressActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
