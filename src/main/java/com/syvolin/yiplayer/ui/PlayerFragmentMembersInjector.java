package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns PlayerFragment fields directly, so they must remain visible within this package.
 */
public final class PlayerFragmentMembersInjector implements MembersInjector<PlayerFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  private final Provider<Account> userDataSourceProvider;

  private final Provider<BuilderProvider> deviceConfigProvider;

  public PlayerFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> deviceConfigProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceConfigProvider = deviceConfigProvider;
  }

  public static MembersInjector<PlayerFragment> create(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> deviceConfigProvider) {
    return new PlayerFragmentMembersInjector(deviceDataSourceProvider, userDataSourceProvider, deviceConfigProvider);
  }

  @Override
  public void injectMembers(PlayerFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectSettings(instance, deviceConfigProvider.get());
  }

  public static void injectDeviceInfo(PlayerFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlayerFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  /**
   * The settings BuilderProvider is stored in deviceConfig.
   */
  public static void injectSettings(PlayerFragment instance, BuilderProvider deviceConfig) {
    instance.deviceConfig = deviceConfig;
  }
}
