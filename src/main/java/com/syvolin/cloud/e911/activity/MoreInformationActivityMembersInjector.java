package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.component.AppParams;

/**
 * Sets appParams and yiStatistic by direct field assignment; nothing is checked, so a null is
 * stored as given.
 */
public final class MoreInformationActivityMembersInjector implements c.a_2<MoreInformationActivity> {
    public static void injectSettings(MoreInformationActivity instance, AppParams settings) {
        instance.appParams = settings;
    }

    public static void injectConfig(MoreInformationActivity instance, BuilderProvider config) {
        instance.yiStatistic = config;
    }
}
