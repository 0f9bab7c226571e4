package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * Assigns e911Service and yiStatistic directly; renaming either activity field breaks this class.
 */
public final class SelectLocationActivityMembersInjector implements c.a_2<SelectLocationActivity> {
    public static void injectLocation(SelectLocationActivity instance, E911Repository location) {
        instance.e911Service = location;
    }

    public static void injectConfig(SelectLocationActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
