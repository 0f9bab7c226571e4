/*
 * Fills the three injected fields of a CloudImageIndexActivity from providers handed over once at
 * construction. Each injectMembers call asks every provider for a value with get() and passes it
 * to a static setter, which writes the activity's field directly. Callers that already hold a
 * value can use the static setters alone.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.newCloud.image.CloudImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudImageIndexActivityInjector
  implements MembersInjector<CloudImageIndexActivity>
{
  /**
   * Supplies the value stored in the activity's cloudQuery field; the other two providers feed
   * deviceRepository and account the same way.
   */
  private final Provider<CloudImageManager> cloudQueryProvider;
  private final Provider<DeviceManager> deviceRepositoryProvider;
  private final Provider<Account> accountProvider;

  public CloudImageIndexActivityInjector(Provider<CloudImageManager> cloudQueryProvider, Provider<DeviceManager> deviceRepositoryProvider, Provider<Account> accountProvider)
  {
    this.cloudQueryProvider = cloudQueryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public void injectMembers(CloudImageIndexActivity instance)
  {
    injectCloudQuery(instance, cloudQueryProvider.get());
    injectDeviceRepository(instance, deviceRepositoryProvider.get());
    injectAccount(instance, accountProvider.get());
  }

  public static void injectCloudQuery(CloudImageIndexActivity instance, CloudImageManager cloudQuery)
  {
    instance.cloudQuery = cloudQuery;
  }

  public static void injectDeviceRepository(CloudImageIndexActivity instance, DeviceManager deviceRepository)
  {
    instance.deviceRepository = deviceRepository;
  }

  public static void injectAccount(CloudImageIndexActivity instance, Account account)
  {
    instance.account = account;
  }
}
