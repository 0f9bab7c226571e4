/*
 * Fills four fields of a MultiCloudPlayerFragment under Dagger's MembersInjector contract, taking
 * one object from each of four providers. injectMembers passes AppParams to appParams,
 * DeviceManager to deviceDataSource, Account to userDataSource and BuilderProvider to config, in
 * that order, through static setters that assign the fields directly. It defines no static create
 * factory, so callers build it with the public constructor.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;

public final class MultiCloudPlayerFragmentMembersInjector implements MembersInjector<MultiCloudPlayerFragment> {
  private final Provider<AppParams> playerSessionProvider;
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<Account> userDataSourceProvider;
  private final Provider<BuilderProvider> configProvider;

  public MultiCloudPlayerFragmentMembersInjector(Provider<AppParams> playerSessionProvider, Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userDataSourceProvider, Provider<BuilderProvider> configProvider) {
    this.playerSessionProvider = playerSessionProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userDataSourceProvider = userDataSourceProvider;
    this.configProvider = configProvider;
  }

  /**
   * Each field is assigned right after its own get(), so a get() that throws leaves that field and
   * the ones after it untouched.
   */
  @Override
  public void injectMembers(MultiCloudPlayerFragment instance) {
    injectPlayerSession(instance, playerSessionProvider.get());
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectSettings(instance, configProvider.get());
  }

  public static void injectPlayerSession(MultiCloudPlayerFragment instance, AppParams playerSession) {
    instance.appParams = playerSession;
  }

  public static void injectDeviceInfo(MultiCloudPlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(MultiCloudPlayerFragment instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectSettings(MultiCloudPlayerFragment instance, BuilderProvider config) {
    instance.config = config;
  }
}
