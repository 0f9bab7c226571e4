/*
 * Fills the deviceDataSource, userDataSource and config fields of a MutiPlayerFragment under
 * Dagger's MembersInjector contract, one object per provider. Static setters write the fields
 * directly, so the fields must not be private; no create factory is defined, so the constructor is
 * the entry point.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class MutiPlayerFragmentMembersInjector implements MembersInjector<MutiPlayerFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<Account> userDataSourceProvider;
  private final Provider<BuilderProvider> configProvider;

  public MutiPlayerFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> configProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.configProvider = configProvider;
  }

  /**
   * Injecting the same instance again calls every get() again and overwrites all three fields with
   * the new results; the order is device, account, then config.
   */
  @Override
  public void injectMembers(MutiPlayerFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectSettings(instance, configProvider.get());
  }

  public static void injectDeviceInfo(MutiPlayerFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(MutiPlayerFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectSettings(MutiPlayerFragment instance, BuilderProvider config) {
    instance.config = config;
  }
}
