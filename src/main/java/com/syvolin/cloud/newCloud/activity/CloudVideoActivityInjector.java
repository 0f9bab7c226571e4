/*
 * Fills a CloudVideoActivity's cloudKeyProvider field with an AppParams and its deviceRepo field
 * with a DeviceManager. Each injectMembers call takes one value from each provider with get(), in
 * that order, and passes it to a static setter that assigns the field directly.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudVideoActivityInjector
  implements MembersInjector<CloudVideoActivity>
{
  /**
   * Yields the AppParams that injectAppParams stores in cloudKeyProvider.
   */
  private final Provider<AppParams> cloudKeyProviderProvider;
  private final Provider<DeviceManager> deviceRepoProvider;

  public CloudVideoActivityInjector(Provider<AppParams> cloudKeyProviderProvider, Provider<DeviceManager> deviceRepoProvider)
  {
    this.cloudKeyProviderProvider = cloudKeyProviderProvider;
    this.deviceRepoProvider = deviceRepoProvider;
  }

  @Override
  public void injectMembers(CloudVideoActivity instance)
  {
    injectAppParams(instance, cloudKeyProviderProvider.get());
    injectDeviceManager(instance, deviceRepoProvider.get());
  }

  public static void injectAppParams(CloudVideoActivity instance, AppParams cloudKeyProvider)
  {
    instance.cloudKeyProvider = cloudKeyProvider;
  }

  public static void injectDeviceManager(CloudVideoActivity instance, DeviceManager deviceRepo)
  {
    instance.deviceRepo = deviceRepo;
  }
}
