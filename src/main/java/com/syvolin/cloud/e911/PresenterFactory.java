/*
 * Produces an E911Repository by asking the E911ServiceFactory module to build one from an
 * HttpEngine, then checks that the result is not null. get does no caching, so callers that need
 * one shared repository wrap this provider, as E911ComponentImpl does with DoubleCheck.
 */
package com.syvolin.cloud.e911;

import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.e911.api.E911Repository;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterFactory implements Provider<E911Repository> {
    private final E911ServiceFactory module;

    private final Provider<HttpEngine> httpEngineProvider;

    public PresenterFactory(E911ServiceFactory module, Provider<HttpEngine> httpEngineProvider) {
        this.module = module;
        this.httpEngineProvider = httpEngineProvider;
    }

    public static PresenterFactory create(E911ServiceFactory module, Provider<HttpEngine> httpEngineProvider) {
        return new PresenterFactory(module, httpEngineProvider);
    }


    /**
     * Usable without a provider instance. A null from createE911Service throws a
     * NullPointerException carrying the message below.
     */
    public static E911Repository providePresenter(E911ServiceFactory instance, HttpEngine httpEngine) {
        E911Repository e911Service = instance.createE911Service(httpEngine);
        Preconditions.checkNotNull(e911Service, "Cannot return null from a non-@Nullable @Provides method");
        return e911Service;
    }

    /**
     * Every get pulls an HttpEngine from httpEngineProvider and calls createE911Service on the module
     * again.
     */
    @Override
    public E911Repository get() {
        return providePresenter(module, httpEngineProvider.get());
    }
}
