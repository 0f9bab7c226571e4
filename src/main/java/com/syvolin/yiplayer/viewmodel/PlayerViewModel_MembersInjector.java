/*
 * Dagger builds this injector through create with one provider. On each injectMembers call it
 * takes a value from that provider and writes it into the view model's deviceDataSource field.
 */
package com.syvolin.yiplayer.viewmodel;

import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets PlayerViewModel's injected device list.
 */
public final class PlayerViewModel_MembersInjector implements MembersInjector<PlayerViewModel> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  public PlayerViewModel_MembersInjector(Provider<DeviceManager> deviceDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<PlayerViewModel> create(Provider<DeviceManager> deviceDataSourceProvider) {
    return new PlayerViewModel_MembersInjector(deviceDataSourceProvider);
  }

  @Override
  public void injectMembers(PlayerViewModel instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
  }

  /**
   * Static so that code holding only a DeviceManager can set the field without an injector.
   */
  public static void injectDeviceInfo(PlayerViewModel instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }
}
