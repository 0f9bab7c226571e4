/*
 * Fills the BuilderProvider, repository and device manager fields of a SelectDeviceActivity. The
 * constructor and create keep the three providers. injectMembers fetches a value from each
 * provider on every call and hands it to a static setter that writes exactly one field. The same
 * setters can be called directly to set one field at a time.
 */
package com.syvolin.cloud.e911.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.e911.api.E911Repository;

public final class SelectDeviceActivityMembersInjector implements MembersInjector<SelectDeviceActivity> {
    /**
     * Feeds yiStatistic through injectConfig, not a field named for config.
     */
    private final Provider<BuilderProvider> yiStatisticProvider;

    private final Provider<E911Repository> e911ServiceProvider;

    /**
     * Feeds the deviceDataSource field through injectDeviceManager.
     */
    private final Provider<DeviceManager> deviceDataSourceProvider;

    public SelectDeviceActivityMembersInjector(Provider<BuilderProvider> yiStatisticProvider, Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> deviceDataSourceProvider) {
        this.yiStatisticProvider = yiStatisticProvider;
        this.e911ServiceProvider = e911ServiceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
    }

    public static MembersInjector<SelectDeviceActivity> create(Provider<BuilderProvider> yiStatisticProvider, Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> deviceDataSourceProvider) {
        return new SelectDeviceActivityMembersInjector(yiStatisticProvider, e911ServiceProvider, deviceDataSourceProvider);
    }

    @Override
    public void injectMembers(SelectDeviceActivity instance) {
        // Order is BuilderProvider, repository, device manager. A get() that throws leaves the
        // fields after it unassigned.
        injectConfig(instance, yiStatisticProvider.get());
        injectE911Service(instance, e911ServiceProvider.get());
        injectDeviceManager(instance, deviceDataSourceProvider.get());
    }

    public static void injectDeviceManager(SelectDeviceActivity instance, DeviceManager deviceManager) {
        instance.deviceDataSource = deviceManager;
    }

    public static void injectE911Service(SelectDeviceActivity instance, E911Repository e911Service) {
        instance.e911Service = e911Service;
    }

    /**
     * The parameter is named config, but the target field is yiStatistic.
     */
    public static void injectConfig(SelectDeviceActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
