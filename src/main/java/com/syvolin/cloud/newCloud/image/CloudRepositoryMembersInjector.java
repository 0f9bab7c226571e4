/*
 * A Dagger MembersInjector for this package's CloudRepository: injectMembers asks the six
 * providers in turn and hands each value to a static setter that writes one field. Two types are
 * named CloudRepository here. The api one is written out in full and is the cloud service stored
 * in cloudService, while the injected instance is this package's class. Field names differ from
 * the setter names: the base URL String goes to platform, the BuilderProvider to yiStatistic and
 * the Account to userDataSource.
 */
package com.syvolin.cloud.newCloud.image;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.component.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the host-supplied fields of the cloud CloudRepository (the same ones its registerEventBus
 * fills from the AppComponent), taking a new get() from each provider on every call: the cloud
 * service, the HttpEngine, the app parameters, the platform (the base URL value), the statistics
 * builder and the account.
 */
public final class CloudRepositoryMembersInjector implements MembersInjector<CloudRepository> {
  private final Provider<com.syvolin.cloud.newCloud.api.CloudRepository> cloudServiceProvider;
  private final Provider<HttpEngine> httpEngineProvider;
  private final Provider<AppParams> appParamsProvider;
  /**
   * A plain String provider; the value it gives becomes the repository's platform field.
   */
  private final Provider<String> baseUrlProvider;
  private final Provider<BuilderProvider> builderProviderProvider;
  private final Provider<Account> accountProvider;

  public CloudRepositoryMembersInjector(Provider<com.syvolin.cloud.newCloud.api.CloudRepository> cloudServiceProvider,
      Provider<HttpEngine> httpEngineProvider, Provider<AppParams> appParamsProvider,
      Provider<String> baseUrlProvider, Provider<BuilderProvider> builderProviderProvider,
      Provider<Account> accountProvider) {
    this.cloudServiceProvider = cloudServiceProvider;
    this.httpEngineProvider = httpEngineProvider;
    this.appParamsProvider = appParamsProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.builderProviderProvider = builderProviderProvider;
    this.accountProvider = accountProvider;
  }

  /**
   * Fields are filled in the order cloudService, httpEngine, appParams, platform, yiStatistic,
   * userDataSource. If a provider throws, the remaining fields keep their earlier values.
   */
  @Override
  public void injectMembers(CloudRepository instance) {
    injectCloudRepository(instance, cloudServiceProvider.get());
    injectHttpEngine(instance, httpEngineProvider.get());
    injectAppParams(instance, appParamsProvider.get());
    injectBaseUrl(instance, baseUrlProvider.get());
    injectBuilderProvider(instance, builderProviderProvider.get());
    injectAccount(instance, accountProvider.get());
  }

  public static void injectCloudRepository(CloudRepository instance, com.syvolin.cloud.newCloud.api.CloudRepository cloudService) {
    instance.cloudService = cloudService;
  }

  public static void injectHttpEngine(CloudRepository instance, HttpEngine httpEngine) {
    instance.httpEngine = httpEngine;
  }

  public static void injectAppParams(CloudRepository instance, AppParams appParams) {
    instance.appParams = appParams;
  }

  /**
   * Named after the base URL but writes platform; the String is stored as given, including null.
   */
  public static void injectBaseUrl(CloudRepository instance, String platform) {
    instance.platform = platform;
  }

  public static void injectBuilderProvider(CloudRepository instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }

  public static void injectAccount(CloudRepository instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }
}
