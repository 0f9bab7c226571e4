/*
 * Writes six values into an E911Manager: the repository, the device manager, a BuilderProvider,
 * the app params, an account and a string. injectMembers pulls one value from each provider per
 * call and passes it to the matching static setter. E911ComponentImpl calls those static setters
 * directly, using values from its AppComponent. The setters assign fields directly, so
 * E911Manager's fields must stay visible to this package.
 */
package com.syvolin.cloud.e911;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.e911.api.E911Repository;

public final class PresenterMembersInjector implements MembersInjector<E911Manager> {
    private final Provider<E911Repository> e911ServiceProvider;

    private final Provider<DeviceManager> deviceDataSourceProvider;

    private final Provider<BuilderProvider> yiStatisticProvider;

    private final Provider<AppParams> appParamsProvider;

    private final Provider<Account> userProvider;

    private final Provider<String> platformProvider;

    public PresenterMembersInjector(Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> deviceDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider, Provider<AppParams> appParamsProvider, Provider<Account> userProvider, Provider<String> platformProvider) {
        this.e911ServiceProvider = e911ServiceProvider;
        this.deviceDataSourceProvider = deviceDataSourceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
        this.appParamsProvider = appParamsProvider;
        this.userProvider = userProvider;
        this.platformProvider = platformProvider;
    }

    /**
     * Does the same as the constructor, but returns the result typed as the MembersInjector
     * interface.
     */
    public static MembersInjector<E911Manager> create(Provider<E911Repository> e911ServiceProvider, Provider<DeviceManager> deviceDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider, Provider<AppParams> appParamsProvider, Provider<Account> userProvider, Provider<String> platformProvider) {
        return new PresenterMembersInjector(e911ServiceProvider, deviceDataSourceProvider, yiStatisticProvider, appParamsProvider, userProvider, platformProvider);
    }

    @Override
    public void injectMembers(E911Manager instance) {
        // Values are pulled in this order. Unlike E911ComponentImpl, this makes no null check, so
        // a provider returning null leaves that field null.
        injectModel(instance, e911ServiceProvider.get());
        injectDeviceBean(instance, deviceDataSourceProvider.get());
        injectUserInfo(instance, yiStatisticProvider.get());
        injectBaseInfo(instance, appParamsProvider.get());
        injectSettings(instance, userProvider.get());
        injectTag(instance, platformProvider.get());
    }

    /**
     * The repository goes into e911Service, and no other setter touches that field.
     */
    public static void injectModel(E911Manager presenter, E911Repository e911Service) {
        presenter.e911Service = e911Service;
    }

    public static void injectDeviceBean(E911Manager presenter, DeviceManager deviceDataSource) {
        presenter.deviceDataSource = deviceDataSource;
    }

    /**
     * Stores the BuilderProvider in yiStatistic, despite the method name.
     */
    public static void injectUserInfo(E911Manager presenter, BuilderProvider build) {
        presenter.yiStatistic = build;
    }

    public static void injectBaseInfo(E911Manager presenter, AppParams appParams) {
        presenter.appParams = appParams;
    }
    
    /**
     * Stores the Account in the user field; injectTag below likewise stores its string in
     * platform.
     */
    public static void injectSettings(E911Manager presenter, Account user) {
        presenter.user = user;
    }

    public static void injectTag(E911Manager presenter, String platform) {
        presenter.platform = platform;
    }
}
