/*
 * Fills three fields of a SingleCloudPlayerFragment under Dagger's MembersInjector contract:
 * DeviceManager into deviceDataSource, Account into account and BuilderProvider into yiStatistic.
 * The providers are kept from construction, with no create factory defined.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class SingleCloudPlayerFragmentMembersInjector implements MembersInjector<SingleCloudPlayerFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<Account> accountProvider;
  private final Provider<BuilderProvider> yiStatisticProvider;

  public SingleCloudPlayerFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> accountProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.accountProvider = accountProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  /**
   * Queries each provider once per call in device, account, yiStatistic order; the static setters
   * assign without checks, so they can also be used on their own to place specific objects.
   */
  @Override
  public void injectMembers(SingleCloudPlayerFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, accountProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  public static void injectDeviceInfo(SingleCloudPlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(SingleCloudPlayerFragment instance,
      Account account) {
    instance.account = account;
  }

  public static void injectSettings(SingleCloudPlayerFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
