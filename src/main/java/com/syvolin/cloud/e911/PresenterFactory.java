package com.syvolin.cloud.e911;

import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.e911.api.E911Repository;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterFactory implements Provider<E911Repository> {
    private final E911ServiceFactory module;

    private final Provider<HttpEngine> sdkProvider;

    public PresenterFactory(E911ServiceFactory module, Provider<HttpEngine> sdkProvider) {
        this.module = module;
        this.sdkProvider = sdkProvider;
    }

    public static PresenterFactory create(E911ServiceFactory module, Provider<HttpEngine> sdkProvider) {
        return new PresenterFactory(module, sdkProvider);
    }


    /**
     * Static, so a repository can be built from a module and an engine without a factory instance.
     */
    public static E911Repository providePresenter(E911ServiceFactory instance, HttpEngine sdkInfo) {
        E911Repository e911Service = instance.createE911Service(sdkInfo);
        Preconditions.checkNotNull(e911Service, "Cannot return null from a non-@Nullable @Provides method");
        return e911Service;
    }

    /**
     * Every get pulls an HttpEngine from sdkProvider and calls createE911Service on the module
     * again.
     */
    @Override
    public E911Repository get() {
        return providePresenter(module, sdkProvider.get());
    }
}
