/*
 * Fills the deviceStore and yiStatistic fields of a SinglePlayerFragment2 from a DeviceManager
 * provider and a BuilderProvider provider, under Dagger's MembersInjector contract. Unlike the
 * other single-player injector, it takes no Account provider, so the fragment gets no account from
 * here.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class SinglePlayerFragment2MembersInjector implements MembersInjector<SinglePlayerFragment2> {
  private final Provider<DeviceManager> deviceStoreProvider;

  private final Provider<BuilderProvider> yiStatisticProvider;

  public SinglePlayerFragment2MembersInjector(Provider<DeviceManager> deviceStoreProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.deviceStoreProvider = deviceStoreProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  /**
   * Stores the two providers in a new injector without calling them.
   */
  public static MembersInjector<SinglePlayerFragment2> create(Provider<DeviceManager> deviceStoreProvider, Provider<BuilderProvider> yiStatisticProvider) {
    return new SinglePlayerFragment2MembersInjector(deviceStoreProvider, yiStatisticProvider);
  }

  /**
   * DeviceManager is fetched and assigned before BuilderProvider, once each per call.
   */
  @Override
  public void injectMembers(SinglePlayerFragment2 instance) {
    injectDeviceInfo(instance, deviceStoreProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  public static void injectDeviceInfo(SinglePlayerFragment2 instance,
      DeviceManager deviceStore) {
    instance.deviceStore = deviceStore;
  }

  /**
   * The BuilderProvider is stored in yiStatistic.
   */
  public static void injectSettings(SinglePlayerFragment2 instance,
      BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
