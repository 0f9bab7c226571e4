/*
 * Gives a DoorbellTalkFragment its deviceManager field by taking one DeviceManager from the stored
 * provider, following Dagger's MembersInjector contract.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.DeviceManager;

public final class DoorbellTalkFragmentMembersInjector implements MembersInjector<DoorbellTalkFragment> {
  private final Provider<DeviceManager> deviceManagerProvider;

  public DoorbellTalkFragmentMembersInjector(Provider<DeviceManager> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<DoorbellTalkFragment> create(Provider<DeviceManager> deviceManagerProvider) {
    return new DoorbellTalkFragmentMembersInjector(deviceManagerProvider);
  }

  /**
   * Each call makes a new get() call and assigns the result; the fragment's field must be visible
   * to this package because injectDeviceInfo writes it directly.
   */
  @Override
  public void injectMembers(DoorbellTalkFragment instance) {
    injectDeviceInfo(instance, deviceManagerProvider.get());
  }

  public static void injectDeviceInfo(DoorbellTalkFragment instance, DeviceManager deviceInfo) {
    instance.deviceManager = deviceInfo;
  }
}
