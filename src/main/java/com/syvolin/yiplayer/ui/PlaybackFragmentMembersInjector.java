/*
 * Fills three fields of a PlaybackFragment under Dagger's MembersInjector contract. The
 * constructor and create factory both take providers in Account, DeviceManager, BuilderProvider
 * order; injectMembers fetches them in that same order and hands each result to a static setter,
 * which writes userDataSource, deviceDataSource and yiStatistic respectively.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class PlaybackFragmentMembersInjector implements MembersInjector<PlaybackFragment> {
  private final Provider<Account> userDataSourceProvider;
  private final Provider<DeviceManager> deviceDataSourceProvider;
  private final Provider<BuilderProvider> yiStatisticProvider;

  public PlaybackFragmentMembersInjector(Provider<Account> userDataSourceProvider,
      Provider<DeviceManager> deviceDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.yiStatisticProvider = yiStatisticProvider;
  }

  /**
   * Only wraps the three providers in a new injector; nothing is fetched until injectMembers runs.
   */
  public static MembersInjector<PlaybackFragment> create(Provider<Account> userDataSourceProvider,
      Provider<DeviceManager> deviceDataSourceProvider, Provider<BuilderProvider> yiStatisticProvider) {
    return new PlaybackFragmentMembersInjector(userDataSourceProvider, deviceDataSourceProvider, yiStatisticProvider);
  }

  /**
   * Each call re-queries all three providers, so repeated injection replaces the fields; if one
   * get() throws, the fields after it keep their old values.
   */
  @Override
  public void injectMembers(PlaybackFragment instance) {
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectSettings(instance, yiStatisticProvider.get());
  }

  public static void injectDeviceInfo(PlaybackFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlaybackFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectSettings(PlaybackFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
