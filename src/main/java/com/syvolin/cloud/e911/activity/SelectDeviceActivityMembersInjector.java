package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * Three static setters assign deviceDataSource, e911Service and yiStatistic directly, so the
 * activity fields must stay visible to this package.
 */
public final class SelectDeviceActivityMembersInjector implements c.a_2<SelectDeviceActivity> {
    public static void injectDeviceManager(SelectDeviceActivity instance, DeviceManager deviceManager) {
        instance.deviceDataSource = deviceManager;
    }

    public static void injectLocation(SelectDeviceActivity instance, E911Repository location) {
        instance.e911Service = location;
    }

    public static void injectConfig(SelectDeviceActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
