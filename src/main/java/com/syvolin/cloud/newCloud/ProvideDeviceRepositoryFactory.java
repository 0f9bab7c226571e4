/*
 * Supplies a CloudRepository from a CloudModule and an HttpEngine provider, both stored by create
 * or the constructor. get passes the module and a current HttpEngine to the static
 * provideDeviceRepository, which returns what the module's provideCloudApi yields or throws if
 * that is null. The class implements the raw javax.inject.Provider, so through that interface get
 * is typed as returning Object.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.newCloud.api.CloudRepository;

public final class ProvideDeviceRepositoryFactory implements javax.inject.Provider {
  private final CloudModule module;

  private final javax.inject.Provider<HttpEngine> httpEngineProvider;

  public ProvideDeviceRepositoryFactory(CloudModule module,
      javax.inject.Provider<HttpEngine> httpEngineProvider) {
    this.module = module;
    this.httpEngineProvider = httpEngineProvider;
  }

  public static ProvideDeviceRepositoryFactory create(CloudModule module,
      javax.inject.Provider<HttpEngine> httpEngineProvider) {
    return new ProvideDeviceRepositoryFactory(module, httpEngineProvider);
  }

  /**
   * Callable without a factory instance, given a module and an HttpEngine the caller already
   * holds.
   */
  public static CloudRepository provideDeviceRepository(CloudModule instance,
      HttpEngine httpEngine) {
    // The module's provideCloudApi result goes to Preconditions.checkNotNull with a null-result message before it
    // is returned.
    return dagger.internal.Preconditions.checkNotNull(instance.provideCloudApi(httpEngine), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CloudRepository get() {
    // httpEngineProvider is read again on each call.
    return provideDeviceRepository(module, httpEngineProvider.get());
  }
}
