/*
 * Fills the userDataSource, deviceDataSource and yiStatistic fields of a MultiPlayerFragment2 from
 * three stored providers, per Dagger's MembersInjector contract. There is no create factory; the
 * constructor takes the providers in Account, DeviceManager, BuilderProvider order, which differs
 * from several sibling injectors.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class MultiPlayerFragment2MembersInjector implements MembersInjector<MultiPlayerFragment2> {
  private final Provider<Account> userDataSourceProvider;
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<BuilderProvider> yiStatisticProvider;

  public MultiPlayerFragment2MembersInjector(Provider<Account> userDataSourceProvider, Provider<DeviceManager> deviceDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  /**
   * Account goes in first, then DeviceManager, then BuilderProvider; each provider is queried once
   * per call and its result written straight into the matching field, null or not.
   */
  @Override
  public void injectMembers(MultiPlayerFragment2 instance) {
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  public static void injectChannelInfo(MultiPlayerFragment2 instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectDeviceInfo(MultiPlayerFragment2 instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectSettings(MultiPlayerFragment2 instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
