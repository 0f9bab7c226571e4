package com.syvolin.cloud.newCloud.fragment;

import c.a_2;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.newCloud.api.CloudRepository;

/**
 * Each static method assigns one dependency straight to a CloudMyFragment field and overwrites any
 * earlier value. The targets differ from the parameter names: cloudPresenter goes to cloudConfig,
 * deviceName to brand, userInfo to tracker.
 */
public final class CloudMyFragmentInjector implements a_2<CloudMyFragment> {
    public static void injectPresenter(CloudMyFragment instance, CloudRepository cloudPresenter) {
        instance.cloudConfig = cloudPresenter;
    }

    public static void injectDeviceInfo(CloudMyFragment instance, DeviceManager deviceInfo) {
        instance.deviceManager = deviceInfo;
    }

    public static void injectDeviceName(CloudMyFragment instance, String deviceName) {
        instance.brand = deviceName;
    }

    public static void injectServerInfo(CloudMyFragment instance, ServerInfo serverInfo) {
        instance.serverInfo = serverInfo;
    }

    public static void injectUserInfo(CloudMyFragment instance, BuilderProvider userInfo) {
        instance.tracker = userInfo;
    }
}
