/*
 * A Dagger MembersInjector whose only step passes the provider's DeviceManager to the static
 * injectDeviceManager, which writes it into the repository's deviceDataSource field.
 */
package com.syvolin.cloud.newCloud.devicecloud;

import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets deviceDataSource on a DeviceCloudRepository, taking a new get() from the provider on every
 * call.
 */
public final class DeviceCloudRepositoryMembersInjector implements MembersInjector<DeviceCloudRepository> {
  private final Provider<DeviceManager> deviceManagerProvider;

  public DeviceCloudRepositoryMembersInjector(Provider<DeviceManager> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public void injectMembers(DeviceCloudRepository instance) {
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  /**
   * Can be called without an injector instance. It overwrites any earlier deviceDataSource, and a
   * null argument is stored as it is.
   */
  public static void injectDeviceManager(DeviceCloudRepository instance, DeviceManager deviceManager) {
    instance.deviceDataSource = deviceManager;
  }
}
