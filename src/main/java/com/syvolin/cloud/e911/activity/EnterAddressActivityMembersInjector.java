/*
 * Fills the repository, device manager and BuilderProvider fields of an EnterAddressActivity. The
 * constructor and create only hold the three providers. Each injectMembers call does its own get()
 * on every provider and routes each value through a static setter, and those setters can also be
 * called alone. Its shape matches the injector for SelectDeviceActivity, and that match extends to
 * which field each provider feeds.
 */
package com.syvolin.cloud.e911.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * The DeviceManager goes into deviceDataSource and the BuilderProvider into yiStatistic; the field names,
 * not the parameter names, decide where each value lands.
 */
public final class EnterAddressActivityMembersInjector implements MembersInjector<EnterAddressActivity> {
    /**
     * Feeds the yiStatistic field through injectConfig.
     */
    private final Provider<BuilderProvider> yiStatisticProvider;

    private final Provider<E911Repository> e911ServiceProvider;

    private final Provider<DeviceManager> deviceDataSourceProvider;

    public EnterAddressActivityMembersInjector(Provider<BuilderProvider> yiStatisticProvider, Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> deviceDataSourceProvider) {
        this.yiStatisticProvider = yiStatisticProvider;
        this.e911ServiceProvider = e911ServiceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
    }

    public static MembersInjector<EnterAddressActivity> create(Provider<BuilderProvider> yiStatisticProvider, Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> deviceDataSourceProvider) {
        return new EnterAddressActivityMembersInjector(yiStatisticProvider, e911ServiceProvider, deviceDataSourceProvider);
    }

    @Override
    public void injectMembers(EnterAddressActivity instance) {
        // Fetch order follows the constructor's parameter order: BuilderProvider, repository,
        // device manager. If a get() throws partway through, the later fields are left untouched.
        injectConfig(instance, yiStatisticProvider.get());
        injectE911Service(instance, e911ServiceProvider.get());
        injectDeviceManager(instance, deviceDataSourceProvider.get());
    }

    public static void injectDeviceManager(EnterAddressActivity instance, DeviceManager deviceManager) {
        instance.deviceDataSource = deviceManager;
    }

    /**
     * Assigns the repository straight to e911Service, with no null check.
     */
    public static void injectE911Service(EnterAddressActivity instance, E911Repository e911Service) {
        instance.e911Service = e911Service;
    }

    public static void injectConfig(EnterAddressActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
