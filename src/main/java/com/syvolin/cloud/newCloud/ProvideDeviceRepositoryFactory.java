package com.syvolin.cloud.newCloud;

import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.newCloud.api.CloudRepository;

/**
 * Builds a CloudRepository through CloudModule.provideCloudApi, using the HttpEngine from the
 * provider.
 */
public final class ProvideDeviceRepositoryFactory implements javax.inject.Provider {
  private final CloudModule module;

  private final javax.inject.Provider<HttpEngine> hostProvider;

  public ProvideDeviceRepositoryFactory(CloudModule module,
      javax.inject.Provider<HttpEngine> hostProvider) {
    this.module = module;
    this.hostProvider = hostProvider;
  }

  public static ProvideDeviceRepositoryFactory create(CloudModule module,
      javax.inject.Provider<HttpEngine> hostProvider) {
    return new ProvideDeviceRepositoryFactory(module, hostProvider);
  }

  public static CloudRepository provideDeviceRepository(CloudModule instance,
      HttpEngine host) {
    // The module's provideCloudApi result goes to Preconditions.checkNotNull with a null-result message before it
    // is returned.
    return dagger.internal.Preconditions.checkNotNull(instance.provideCloudApi(host), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CloudRepository get() {
    // hostProvider is read again on each call.
    return provideDeviceRepository(module, hostProvider.get());
  }
}
