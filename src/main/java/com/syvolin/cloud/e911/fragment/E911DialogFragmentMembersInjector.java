/*
 * Sets the single E911Repository field of an E911DialogFragment. create stores the provider, and
 * each injectMembers call asks it for a value and assigns it through the static injectE911Service.
 * That setter can also be called on its own with a value the caller already holds.
 */
package com.syvolin.cloud.e911.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.cloud.e911.api.E911Repository;

public final class E911DialogFragmentMembersInjector implements MembersInjector<E911DialogFragment> {
    private final Provider<E911Repository> e911ServiceProvider;

    public E911DialogFragmentMembersInjector(Provider<E911Repository> e911ServiceProvider) {
        this.e911ServiceProvider = e911ServiceProvider;
    }

    public static MembersInjector<E911DialogFragment> create(Provider<E911Repository> e911ServiceProvider) {
        return new E911DialogFragmentMembersInjector(e911ServiceProvider);
    }

    @Override
    public void injectMembers(E911DialogFragment instance) {
        injectE911Service(instance, e911ServiceProvider.get());
    }

    /**
     * Writes e911Service directly, with no null check.
     */
    public static void injectE911Service(E911DialogFragment instance, E911Repository e911Service) {
        instance.e911Service = e911Service;
    }
}
