/*
 * Sets the repository and BuilderProvider fields of a SelectLocationActivity. The two providers
 * are stored by create or the constructor. Each injectMembers call resolves both providers and
 * passes the values to static setters, which also work on their own with values the caller
 * supplies.
 */
package com.syvolin.cloud.e911.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.cloud.e911.api.E911Repository;

public final class SelectLocationActivityMembersInjector implements MembersInjector<SelectLocationActivity> {
    private final Provider<E911Repository> e911ServiceProvider;

    private final Provider<BuilderProvider> yiStatisticProvider;

    public SelectLocationActivityMembersInjector(Provider<E911Repository> e911ServiceProvider, Provider<BuilderProvider> yiStatisticProvider) {
        this.e911ServiceProvider = e911ServiceProvider;
        this.yiStatisticProvider = yiStatisticProvider;
    }

    public static MembersInjector<SelectLocationActivity> create(Provider<E911Repository> e911ServiceProvider, Provider<BuilderProvider> yiStatisticProvider) {
        return new SelectLocationActivityMembersInjector(e911ServiceProvider, yiStatisticProvider);
    }

    @Override
    public void injectMembers(SelectLocationActivity instance) {
        // The repository is assigned before the BuilderProvider, so if the second get() fails,
        // e911Service is set and yiStatistic is not.
        injectE911Service(instance, e911ServiceProvider.get());
        injectConfig(instance, yiStatisticProvider.get());
    }

    public static void injectE911Service(SelectLocationActivity instance, E911Repository e911Service) {
        instance.e911Service = e911Service;
    }

    /**
     * Writes the yiStatistic field from a parameter named config.
     */
    public static void injectConfig(SelectLocationActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
