/*
 * Sets the cloudService field of a CloudManagementServiceManageActivity to a CloudRepository,
 * taking a new value from the provider with get() each time injectMembers runs; injectCloudService
 * writes the field directly, so that field must stay visible within this package.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.cloud.newCloud.api.CloudRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudManagementServiceManageActivityInjector
  implements MembersInjector<CloudManagementServiceManageActivity>
{
  private final Provider<CloudRepository> cloudServiceProvider;

  public CloudManagementServiceManageActivityInjector(Provider<CloudRepository> cloudServiceProvider)
  {
    this.cloudServiceProvider = cloudServiceProvider;
  }

  @Override
  public void injectMembers(CloudManagementServiceManageActivity instance)
  {
    injectCloudService(instance, cloudServiceProvider.get());
  }

  public static void injectCloudService(CloudManagementServiceManageActivity instance, CloudRepository cloudService)
  {
    instance.cloudService = cloudService;
  }
}
