package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns SinglePlayerFragment2 fields directly, so they must stay package-visible.
 */
public final class SinglePlayerFragment2MembersInjector implements MembersInjector<SinglePlayerFragment2> {
  private final Provider<DeviceManager> deviceStoreProvider;

  private final Provider<BuilderProvider> accountInfoProvider;

  public SinglePlayerFragment2MembersInjector(Provider<DeviceManager> deviceStoreProvider, Provider<BuilderProvider> accountInfoProvider) {
    this.deviceStoreProvider = deviceStoreProvider;
    this.accountInfoProvider = accountInfoProvider;
  }

  public static MembersInjector<SinglePlayerFragment2> create(Provider<DeviceManager> deviceStoreProvider, Provider<BuilderProvider> accountInfoProvider) {
    return new SinglePlayerFragment2MembersInjector(deviceStoreProvider, accountInfoProvider);
  }

  @Override
  public void injectMembers(SinglePlayerFragment2 instance) {
    injectDeviceInfo(instance, deviceStoreProvider.get());
    injectSettings(instance, accountInfoProvider.get());
  }

  public static void injectDeviceInfo(SinglePlayerFragment2 instance,
      DeviceManager deviceStore) {
    instance.deviceStore = deviceStore;
  }

  /**
   * The BuilderProvider is stored in accountInfo.
   */
  public static void injectSettings(SinglePlayerFragment2 instance,
      BuilderProvider accountInfo) {
    instance.accountInfo = accountInfo;
  }
}
