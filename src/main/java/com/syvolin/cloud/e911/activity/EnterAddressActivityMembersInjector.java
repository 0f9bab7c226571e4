package com.syvolin.cloud.e911.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * The DeviceManager goes into appConfig and the BuilderProvider into yiStatistic; the field names,
 * not the parameter names, decide where each value lands.
 */
public final class EnterAddressActivityMembersInjector implements MembersInjector<EnterAddressActivity> {
    private final Provider<BuilderProvider> yiStatisticProvider;

    private final Provider<E911Repository> e911ServiceProvider;

    private final Provider<DeviceManager> appConfigProvider;

    public EnterAddressActivityMembersInjector(Provider<BuilderProvider> yiStatisticProvider, Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> appConfigProvider) {
        this.yiStatisticProvider = yiStatisticProvider;
        this.e911ServiceProvider = e911ServiceProvider;
        this.appConfigProvider = appConfigProvider;
    }

    public static MembersInjector<EnterAddressActivity> create(Provider<BuilderProvider> yiStatisticProvider, Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> appConfigProvider) {
        return new EnterAddressActivityMembersInjector(yiStatisticProvider, e911ServiceProvider, appConfigProvider);
    }

    @Override
    public void injectMembers(EnterAddressActivity instance) {
        injectConfig(instance, yiStatisticProvider.get());
        injectLocation(instance, e911ServiceProvider.get());
        injectDeviceManager(instance, appConfigProvider.get());
    }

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
