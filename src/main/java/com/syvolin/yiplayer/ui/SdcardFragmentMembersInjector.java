/*
 * Sets an SdcardFragment's deviceDataSource field from one stored DeviceManager provider, under
 * Dagger's MembersInjector contract.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.DeviceManager;

public final class SdcardFragmentMembersInjector implements MembersInjector<SdcardFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  public SdcardFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<SdcardFragment> create(Provider<DeviceManager> deviceDataSourceProvider) {
    return new SdcardFragmentMembersInjector(deviceDataSourceProvider);
  }

  /**
   * Calls get() once per injection and writes the result through injectDeviceInfo, so injecting
   * twice replaces the field with the second result.
   */
  @Override
  public void injectMembers(SdcardFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
  }

  public static void injectDeviceInfo(SdcardFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }
}
