/*
 * Fills three fields of a SinglePlayerFragment per Dagger's MembersInjector contract. A
 * DeviceManager, an Account and a BuilderProvider are pulled from providers held since
 * construction and written into deviceDataSource, account and yiStatistic by static setters. The
 * create factory and constructor take the providers in that same order.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class SinglePlayerFragmentMembersInjector implements MembersInjector<SinglePlayerFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  private final Provider<Account> accountProvider;

  private final Provider<BuilderProvider> yiStatisticProvider;

  public SinglePlayerFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> accountProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.accountProvider = accountProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  public static MembersInjector<SinglePlayerFragment> create(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> accountProvider, Provider<BuilderProvider> yiStatisticProvider) {
    return new SinglePlayerFragmentMembersInjector(deviceDataSourceProvider, accountProvider, yiStatisticProvider);
  }

  /**
   * Every call re-runs all three get() calls, so a later injection overwrites earlier values; if
   * one throws, the fields after it are left unchanged.
   */
  @Override
  public void injectMembers(SinglePlayerFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, accountProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  public static void injectDeviceInfo(SinglePlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(SinglePlayerFragment instance, Account account) {
    instance.account = account;
  }

  /**
   * Stores the BuilderProvider in yiStatistic as given, with no null check.
   */
  public static void injectSettings(SinglePlayerFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
