/*
 * Fills the deviceDataSource and userDataSource fields of a SelectMutiPlayerFragment from a
 * DeviceManager provider and an Account provider, per Dagger's MembersInjector contract. There is
 * no create factory, so the public constructor is how callers obtain it.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

public final class SelectMutiPlayerFragmentMembersInjector implements MembersInjector<SelectMutiPlayerFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<Account> userDataSourceProvider;

  public SelectMutiPlayerFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
  }

  /**
   * Device first, then account; each get() result is assigned at once, so a throwing account
   * provider still leaves the device field set.
   */
  @Override
  public void injectMembers(SelectMutiPlayerFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
  }

  public static void injectDeviceInfo(SelectMutiPlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(SelectMutiPlayerFragment instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }
}
