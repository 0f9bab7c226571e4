/*
 * A Dagger members injector for CloudMyFragment: it keeps one provider per dependency and, in
 * injectMembers, pulls a value from each and hands it to the matching static setter. The static
 * methods can also be called alone to set a single field.
 */
package com.syvolin.cloud.newCloud.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.newCloud.api.CloudRepository;

/**
 * Each static method assigns one dependency straight to a CloudMyFragment field and overwrites any
 * earlier value. The targets differ from the parameter names: cloudPresenter goes to cloudService,
 * deviceName to brand, userInfo to tracker.
 */
public final class CloudMyFragmentInjector implements MembersInjector<CloudMyFragment> {
    /**
     * The constructor only stores the providers; get() is called on each exactly once for every
     * injectMembers call.
     */
    private final Provider<CloudRepository> presenterProvider;
    private final Provider<BuilderProvider> userInfoProvider;
    private final Provider<String> deviceNameProvider;
    private final Provider<DeviceManager> deviceInfoProvider;
    private final Provider<ServerInfo> serverInfoProvider;

    public CloudMyFragmentInjector(Provider<CloudRepository> presenterProvider, Provider<BuilderProvider> userInfoProvider,
                                   Provider<String> deviceNameProvider, Provider<DeviceManager> deviceInfoProvider,
                                   Provider<ServerInfo> serverInfoProvider) {
        this.presenterProvider = presenterProvider;
        this.userInfoProvider = userInfoProvider;
        this.deviceNameProvider = deviceNameProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.serverInfoProvider = serverInfoProvider;
    }

    /**
     * Fields are filled in a fixed order: cloudService, tracker, brand, deviceManager, serverInfo.
     * No value is null-checked, so a provider that returns null leaves that field null.
     */
    @Override
    public void injectMembers(CloudMyFragment instance) {
        injectPresenter(instance, presenterProvider.get());
        injectUserInfo(instance, userInfoProvider.get());
        injectDeviceName(instance, deviceNameProvider.get());
        injectDeviceInfo(instance, deviceInfoProvider.get());
        injectServerInfo(instance, serverInfoProvider.get());
    }

    /**
     * Can be called by itself to replace only cloudService, for example on an instance that is
     * already injected.
     */
    public static void injectPresenter(CloudMyFragment instance, CloudRepository cloudPresenter) {
        instance.cloudService = cloudPresenter;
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
