/*
 * Fills three fields of an EmergencyResponseActivity from providers. The constructor and the
 * static create factory only store the providers, so nothing is resolved until injectMembers runs.
 * injectMembers takes one value from each provider on every call and passes it to a static setter
 * that writes one activity field. The setters are public and static, so a caller that already
 * holds a value can set a single field without any provider.
 */
package com.syvolin.cloud.e911.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.e911.api.E911Repository;

public final class EmergencyResponseActivityMembersInjector implements MembersInjector<EmergencyResponseActivity> {
    /**
     * Feeds the deviceDataSource field through injectDeviceManager, so the provider, setter and
     * field each carry a different name.
     */
    private final Provider<DeviceManager> deviceDataSourceProvider;

    private final Provider<E911Repository> e911ServiceProvider;

    private final Provider<AppParams> appParamsProvider;

    public EmergencyResponseActivityMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<E911Repository> e911ServiceProvider, Provider<AppParams> appParamsProvider) {
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.e911ServiceProvider = e911ServiceProvider;
        this.appParamsProvider = appParamsProvider;
    }

    public static MembersInjector<EmergencyResponseActivity> create(Provider<DeviceManager> deviceDataSourceProvider, Provider<E911Repository> e911ServiceProvider, Provider<AppParams> appParamsProvider) {
        return new EmergencyResponseActivityMembersInjector(deviceDataSourceProvider, e911ServiceProvider, appParamsProvider);
    }

    @Override
    public void injectMembers(EmergencyResponseActivity instance) {
        // Values are fetched and assigned in this order: device manager, repository, settings. If
        // a get() throws, the fields after it keep whatever they held before.
        injectDeviceManager(instance, deviceDataSourceProvider.get());
        injectE911Service(instance, e911ServiceProvider.get());
        injectSettings(instance, appParamsProvider.get());
    }

    /**
     * Writes appParams, even though the method and its parameter are named for settings.
     */
    public static void injectSettings(EmergencyResponseActivity instance, AppParams settings) {
        instance.appParams = settings;
    }

    public static void injectDeviceManager(EmergencyResponseActivity instance, DeviceManager deviceManager) {
        instance.deviceDataSource = deviceManager;
    }

    public static void injectE911Service(EmergencyResponseActivity instance, E911Repository e911Service) {
        instance.e911Service = e911Service;
    }
}
