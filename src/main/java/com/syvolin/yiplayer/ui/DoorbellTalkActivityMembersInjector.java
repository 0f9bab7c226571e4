/*
 * Sets the deviceManager field of a DoorbellTalkActivity from a stored DeviceManager provider,
 * under Dagger's MembersInjector contract.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.DeviceManager;

public final class DoorbellTalkActivityMembersInjector implements MembersInjector<DoorbellTalkActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  public DoorbellTalkActivityMembersInjector(Provider<DeviceManager> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<DoorbellTalkActivity> create(Provider<DeviceManager> deviceManagerProvider) {
    return new DoorbellTalkActivityMembersInjector(deviceManagerProvider);
  }

  /**
   * Asks the provider again on each call and overwrites deviceManager; the static injectDeviceInfo
   * stores whatever it is given, null included, with no check.
   */
  @Override
  public void injectMembers(DoorbellTalkActivity instance) {
    injectDeviceInfo(instance, deviceManagerProvider.get());
  }

  public static void injectDeviceInfo(DoorbellTalkActivity instance, DeviceManager deviceInfo) {
    instance.deviceManager = deviceInfo;
  }
}
