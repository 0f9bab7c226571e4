/*
 * Fills the deviceDataSource and userDataSource fields of a PlayerMessageFragment from two stored
 * providers, per Dagger's MembersInjector contract, via static setters that assign the fields
 * directly.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

public final class PlayerMessageFragmentMembersInjector implements MembersInjector<PlayerMessageFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  private final Provider<Account> userDataSourceProvider;

  public PlayerMessageFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
  }

  /**
   * Builds an injector around the given providers without calling them; values are fetched only
   * when injectMembers runs.
   */
  public static MembersInjector<PlayerMessageFragment> create(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider) {
    return new PlayerMessageFragmentMembersInjector(deviceDataSourceProvider, userDataSourceProvider);
  }

  /**
   * Asks the DeviceManager provider first, then the Account provider, once each per call,
   * overwriting both fields every time.
   */
  @Override
  public void injectMembers(PlayerMessageFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
  }

  public static void injectDeviceInfo(PlayerMessageFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlayerMessageFragment instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }
}
