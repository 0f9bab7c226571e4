package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.cloud.newCloud.image.CloudImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the three injected fields of CloudImageIndexActivity. Each provider's get() is called once
 * per injectMembers call, in field order. The fields are assigned directly, so they must stay
 * visible to this package.
 */
public final class CloudImageIndexActivityInjector
  implements MembersInjector<CloudImageIndexActivity>
{
  private final Provider<CloudImageManager> cloudQueryProvider;
  private final Provider<DeviceManager> deviceRepositoryProvider;
  /**
   * Supplies an Account, which is stored in dateFormatter.
   */
  private final Provider<Account> dateFormatterProvider;

  public CloudImageIndexActivityInjector(Provider<CloudImageManager> cloudQueryProvider, Provider<DeviceManager> deviceRepositoryProvider, Provider<Account> dateFormatterProvider)
  {
    this.cloudQueryProvider = cloudQueryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.dateFormatterProvider = dateFormatterProvider;
  }

  @Override
  public void injectMembers(CloudImageIndexActivity paramCloudImageIndexActivity)
  {
    injectCloudQuery(paramCloudImageIndexActivity, cloudQueryProvider.get());
    injectDeviceRepository(paramCloudImageIndexActivity, deviceRepositoryProvider.get());
    injectDateFormatter(paramCloudImageIndexActivity, dateFormatterProvider.get());
  }

  public static void injectCloudQuery(CloudImageIndexActivity paramCloudImageIndexActivity, CloudImageManager paramCloudImageManager)
  {
    paramCloudImageIndexActivity.cloudQuery = paramCloudImageManager;
  }

  public static void injectDeviceRepository(CloudImageIndexActivity paramCloudImageIndexActivity, DeviceManager paramDeviceManager)
  {
    paramCloudImageIndexActivity.deviceRepository = paramDeviceManager;
  }

  public static void injectDateFormatter(CloudImageIndexActivity paramCloudImageIndexActivity, Account paramAccount)
  {
    paramCloudImageIndexActivity.dateFormatter = paramAccount;
  }
}
