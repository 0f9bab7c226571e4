package com.syvolin.cloud.account;

import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.newCloud.api.CloudRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each static method writes one field directly. It overwrites any earlier value and stores null as
 * given.
 */
public final class CloudMembersInjector implements MembersInjector<CloudAccount> {
    private final Provider<String> nameProvider;
    private final Provider<CloudRepository> newCloudInfoProvider;
    private final Provider<AppParams> baseInfoProvider;

    public CloudMembersInjector(Provider<String> nameProvider, Provider<CloudRepository> newCloudInfoProvider,
                                Provider<AppParams> baseInfoProvider) {
        this.nameProvider = nameProvider;
        this.newCloudInfoProvider = newCloudInfoProvider;
        this.baseInfoProvider = baseInfoProvider;
    }

    @Override
    public void injectMembers(CloudAccount account) {
        injectName(account, nameProvider.get());
        injectNewCloudInfo(account, newCloudInfoProvider.get());
        injectBaseInfo(account, baseInfoProvider.get());
    }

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
