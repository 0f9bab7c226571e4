package com.syvolin.cloud.newCloud;

import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.newCloud.api.CloudRepository;

/**
 * Builds a CloudRepository through CloudModule.provideCloudApi, using the HttpEngine from the
 * provider.
 */
public final class ProvideDeviceRepositoryFactory implements d.a.a_2 {
  private final CloudModule module;

  private final d.a.a_2<HttpEngine> hostProvider;

  public ProvideDeviceRepositoryFactory(CloudModule module,
      d.a.a_2<HttpEngine> hostProvider) {
    this.module = module;
    this.hostProvider = hostProvider;
  }

  public static ProvideDeviceRepositoryFactory create(CloudModule module,
      d.a.a_2<HttpEngine> hostProvider) {
    return new ProvideDeviceRepositoryFactory(module, hostProvider);
  }

  public static CloudRepository provideDeviceRepository(CloudModule instance,
      HttpEngine host) {
    // The module's provideCloudApi result goes to c.b.b_2.c with a null-result message before it
    // is returned.
    return c.b.b_2.c(instance.provideCloudApi(host), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CloudRepository get() {
    // hostProvider is read again on each call.
    return provideDeviceRepository(module, hostProvider.get());
  }
}
