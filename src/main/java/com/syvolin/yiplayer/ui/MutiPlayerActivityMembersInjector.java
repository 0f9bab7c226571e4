/*
 * Fills three fields of a MutiPlayerActivity from stored providers under Dagger's MembersInjector
 * contract: DeviceManager into deviceDataSource, Account into userDataSource, BuilderProvider into
 * yiStatistic. It is built through its public constructor, as it defines no create factory.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class MutiPlayerActivityMembersInjector implements MembersInjector<MutiPlayerActivity> {
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<Account> userDataSourceProvider;
  private final Provider<BuilderProvider> yiStatisticProvider;

  public MutiPlayerActivityMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  /**
   * Queries each provider once per call in the order above and assigns each result at once, so a
   * failing get() stops the remaining fields from being set.
   */
  @Override
  public void injectMembers(MutiPlayerActivity instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  public static void injectDeviceInfo(MutiPlayerActivity instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(MutiPlayerActivity instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectSettings(MutiPlayerActivity instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
