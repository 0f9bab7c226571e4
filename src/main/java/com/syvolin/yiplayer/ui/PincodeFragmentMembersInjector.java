/*
 * Sets the deviceDataSource field of a PincodeFragment from one stored DeviceManager provider,
 * following Dagger's MembersInjector contract.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.DeviceManager;

public final class PincodeFragmentMembersInjector implements MembersInjector<PincodeFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  public PincodeFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<PincodeFragment> create(Provider<DeviceManager> deviceDataSourceProvider) {
    return new PincodeFragmentMembersInjector(deviceDataSourceProvider);
  }

  /**
   * One get() per call; injectDeviceInfo can also be called alone to assign a chosen
   * DeviceManager, which it stores unchecked, even null.
   */
  @Override
  public void injectMembers(PincodeFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
  }

  public static void injectDeviceInfo(PincodeFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }
}
