/*
 * Sets the AppParams and BuilderProvider fields of a MoreInformationActivity. create or the
 * constructor store the two providers. On every injectMembers call, one value is drawn from each
 * provider and handed to the matching static setter.
 */
package com.syvolin.cloud.e911.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.component.AppParams;

public final class MoreInformationActivityMembersInjector implements MembersInjector<MoreInformationActivity> {
    private final Provider<AppParams> appParamsProvider;

    private final Provider<BuilderProvider> yiStatisticProvider;

    public MoreInformationActivityMembersInjector(Provider<AppParams> appParamsProvider, Provider<BuilderProvider> yiStatisticProvider) {
        this.appParamsProvider = appParamsProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<MoreInformationActivity> create(Provider<AppParams> appParamsProvider, Provider<BuilderProvider> yiStatisticProvider) {
        return new MoreInformationActivityMembersInjector(appParamsProvider, yiStatisticProvider);
    }

    @Override
    public void injectMembers(MoreInformationActivity instance) {
        // AppParams is fetched and assigned first, so if the second get() fails, appParams is
        // already set and yiStatistic is not.
        injectSettings(instance, appParamsProvider.get());
        injectConfig(instance, yiStatisticProvider.get());
    }

    public static void injectSettings(MoreInformationActivity instance, AppParams settings) {
        instance.appParams = settings;
    }

    /**
     * Stores the value in yiStatistic, even though the setter and its parameter are named for a
     * config.
     */
    public static void injectConfig(MoreInformationActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
