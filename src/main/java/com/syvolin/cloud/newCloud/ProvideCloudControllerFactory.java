package com.syvolin.cloud.newCloud;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.newCloud.image.CloudImageManager;

/**
 * Builds a CloudImageManager from CloudModule, reading Account and DeviceManager from the two
 * providers.
 */
public final class ProvideCloudControllerFactory implements javax.inject.Provider {
    private final CloudModule module;
    private final javax.inject.Provider<Account> infoProvider;
    private final javax.inject.Provider<DeviceManager> contextProvider;

    public ProvideCloudControllerFactory(CloudModule module, javax.inject.Provider<Account> infoProvider,
                                         javax.inject.Provider<DeviceManager> contextProvider) {
        this.module = module;
        this.infoProvider = infoProvider;
        this.contextProvider = contextProvider;
    }

    public static ProvideCloudControllerFactory create(CloudModule module, javax.inject.Provider<Account> infoProvider,
                                                       javax.inject.Provider<DeviceManager> contextProvider) {
        return new ProvideCloudControllerFactory(module, infoProvider, contextProvider);
    }

    /**
     * Calls provideCloudRepository on the module, not a method named after the controller, and
     * hands its result to Preconditions.checkNotNull along with a null-result message.
     */
    public static CloudImageManager provideCloudController(CloudModule instance, Account info,
                                                           DeviceManager context) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideCloudRepository(info, context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CloudImageManager get() {
        // Both providers are asked again on every get call.
        return provideCloudController(module, infoProvider.get(), contextProvider.get());
    }
}
