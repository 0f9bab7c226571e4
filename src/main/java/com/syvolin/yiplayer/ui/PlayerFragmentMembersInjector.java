/*
 * Fills a PlayerFragment's deviceDataSource, userDataSource and yiStatistic fields from three
 * providers, per Dagger's MembersInjector contract. Providers are stored at construction, whether
 * through the constructor or the static create factory, and are queried only inside injectMembers,
 * which passes each result to a static setter that assigns the field directly.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class PlayerFragmentMembersInjector implements MembersInjector<PlayerFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  private final Provider<Account> userDataSourceProvider;

  private final Provider<BuilderProvider> yiStatisticProvider;

  public PlayerFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<PlayerFragment> create(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider) {
    return new PlayerFragmentMembersInjector(deviceDataSourceProvider, userDataSourceProvider, yiStatisticProvider);
  }

  /**
   * Order is DeviceManager, then Account, then BuilderProvider; the setters do no null checks, so
   * whatever a provider returns ends up in the field.
   */
  @Override
  public void injectMembers(PlayerFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  /**
   * Public and static so the fragment's field can be set without a provider, for example with a
   * ready DeviceManager.
   */
  public static void injectDeviceInfo(PlayerFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlayerFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectSettings(PlayerFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
