package com.syvolin.cloud.account;

import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.newCloud.api.CloudRepository;

/**
 * Each static method writes one field directly. It overwrites any earlier value and stores null as
 * given.
 */
public final class CloudMembersInjector implements c.a_2<CloudAccount> {

    public static void injectNewCloudInfo(CloudAccount adPlay, CloudRepository newCloudService) {
        adPlay.cloudService = newCloudService;
    }

    public static void injectBaseInfo(CloudAccount account, AppParams userInfo) {
        account.userInfo = userInfo;
    }

    public static void injectName(CloudAccount account, String name) {
        account.accountName = name;
    }
}
