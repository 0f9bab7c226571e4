package com.syvolin.cloud.e911.fragment;

import com.syvolin.cloud.e911.api.E911Repository;

/**
 * Only e911Service is injected, and it is assigned without a null check.
 */
public final class E911DialogFragmentMembersInjector implements c.a_2<E911DialogFragment> {
    public static void injectLocation(E911DialogFragment instance, E911Repository location) {
        instance.e911Service = location;
    }
}
