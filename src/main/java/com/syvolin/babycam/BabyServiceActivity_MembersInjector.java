/*
 * Sets BabyServiceActivity's deviceManager and babyInfoManager fields, each from its own provider,
 * which is asked anew on every injectMembers call. The static setters fill one field from a value
 * already in hand.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BabyServiceActivity: deviceManager, then babyInfoManager.
 */
public final class BabyServiceActivity_MembersInjector implements MembersInjector<BabyServiceActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  public BabyServiceActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider,
      Provider<BabyInfoManager> babyInfoManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
    this.babyInfoManagerProvider = babyInfoManagerProvider;
  }

  public static MembersInjector<BabyServiceActivity> create(Provider<DeviceManager> deviceManagerProvider,
      Provider<BabyInfoManager> babyInfoManagerProvider) {
    return new BabyServiceActivity_MembersInjector(deviceManagerProvider, babyInfoManagerProvider);
  }

  @Override
  public void injectMembers(BabyServiceActivity instance) {
    // The device manager is set before the BabyInfoManager is requested, so it is already in place
    // if that request throws.
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
  }

  public static void injectDeviceManager(BabyServiceActivity instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectBabyInfoManager(BabyServiceActivity instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }
}
