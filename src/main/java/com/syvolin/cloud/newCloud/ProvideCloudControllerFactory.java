/*
 * Builds a CloudImageManager for injection from a CloudModule plus Account and DeviceManager
 * providers. The constructor and create only store these three. get resolves both providers on
 * every call and passes them with the module to the static provideCloudController, which delegates
 * to the module and throws on a null result. The class implements the raw javax.inject.Provider
 * type, so code holding it through that interface sees get as returning Object.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.newCloud.image.CloudImageManager;

public final class ProvideCloudControllerFactory implements javax.inject.Provider {
    private final CloudModule module;
    private final javax.inject.Provider<Account> accountProvider;
    private final javax.inject.Provider<DeviceManager> deviceManagerProvider;

    public ProvideCloudControllerFactory(CloudModule module, javax.inject.Provider<Account> accountProvider,
                                         javax.inject.Provider<DeviceManager> deviceManagerProvider) {
        this.module = module;
        this.accountProvider = accountProvider;
        this.deviceManagerProvider = deviceManagerProvider;
    }

    public static ProvideCloudControllerFactory create(CloudModule module, javax.inject.Provider<Account> accountProvider,
                                                       javax.inject.Provider<DeviceManager> deviceManagerProvider) {
        return new ProvideCloudControllerFactory(module, accountProvider, deviceManagerProvider);
    }

    /**
     * Calls provideCloudRepository on the module, not a method named after the controller, and
     * hands its result to Preconditions.checkNotNull along with a null-result message.
     */
    public static CloudImageManager provideCloudController(CloudModule instance, Account account,
                                                           DeviceManager deviceManager) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideCloudRepository(account, deviceManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CloudImageManager get() {
        // Account is fetched before DeviceManager. Nothing is cached, so every get produces
        // whatever the module returns for fresh provider values.
        return provideCloudController(module, accountProvider.get(), deviceManagerProvider.get());
    }
}
