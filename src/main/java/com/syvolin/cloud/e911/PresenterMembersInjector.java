package com.syvolin.cloud.e911;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * Field names differ from method names: injectModel sets e911Service, injectUserInfo sets
 * yiStatistic, injectSettings sets user, injectTag sets platform.
 */
public final class PresenterMembersInjector implements c.a_2<E911Manager> {

    public static void injectModel(E911Manager presenter, E911Repository e911Service) {
        presenter.e911Service = e911Service;
    }

    public static void injectDeviceBean(E911Manager presenter, DeviceManager deviceDataSource) {
        presenter.deviceDataSource = deviceDataSource;
    }

    public static void injectUserInfo(E911Manager presenter, BuilderProvider build) {
        presenter.yiStatistic = build;
    }

    public static void injectBaseInfo(E911Manager presenter, AppParams appParams) {
        presenter.appParams = appParams;
    }
    
    public static void injectSettings(E911Manager presenter, Account user) {
        presenter.user = user;
    }

    /**
     * platform takes whatever String is passed. The component passes the base URL here.
     */
    public static void injectTag(E911Manager presenter, String platform) {
        presenter.platform = platform;
    }
}
