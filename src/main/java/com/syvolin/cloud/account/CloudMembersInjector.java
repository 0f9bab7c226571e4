/*
 * Fills three fields of a CloudAccount: the account name, the cloud repository and the app params.
 * injectMembers asks each provider for one value per call and hands it to the matching static
 * setter. The static setters can also be called directly when the values are already at hand.
 */
package com.syvolin.cloud.account;

import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.newCloud.api.CloudRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudMembersInjector implements MembersInjector<CloudAccount> {
    private final Provider<String> nameProvider;
    private final Provider<CloudRepository> cloudServiceProvider;
    private final Provider<AppParams> appParamsProvider;

    public CloudMembersInjector(Provider<String> nameProvider, Provider<CloudRepository> cloudServiceProvider,
                                Provider<AppParams> appParamsProvider) {
        this.nameProvider = nameProvider;
        this.cloudServiceProvider = cloudServiceProvider;
        this.appParamsProvider = appParamsProvider;
    }

    @Override
    public void injectMembers(CloudAccount account) {
        // Providers are read in this order, name first, so a provider that throws leaves the later
        // fields untouched.
        injectName(account, nameProvider.get());
        injectCloudService(account, cloudServiceProvider.get());
        injectAppParams(account, appParamsProvider.get());
    }

    public static void injectCloudService(CloudAccount account, CloudRepository cloudService) {
        account.cloudService = cloudService;
    }

    public static void injectAppParams(CloudAccount account, AppParams appParams) {
        account.appParams = appParams;
    }

    public static void injectName(CloudAccount account, String name) {
        account.accountName = name;
    }
}
