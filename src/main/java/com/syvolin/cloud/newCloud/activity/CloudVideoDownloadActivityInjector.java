/*
 * Supplies a CloudVideoDownloadActivity with its DeviceManager, Account and BuilderProvider.
 * injectMembers takes one value from each provider with get() and assigns it through a static
 * setter. The activity reads these fields in initData and during row binding, so injection must
 * finish first, as onCreate does by injecting before anything else.
 */
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudVideoDownloadActivityInjector
  implements MembersInjector<CloudVideoDownloadActivity>
{
  private final Provider<DeviceManager> deviceManagerProvider;
  private final Provider<Account> cloudAccountManagerProvider;
  private final Provider<BuilderProvider> statisticsManagerProvider;

  public CloudVideoDownloadActivityInjector(Provider<DeviceManager> deviceManagerProvider, Provider<Account> cloudAccountManagerProvider, Provider<BuilderProvider> statisticsManagerProvider)
  {
    this.deviceManagerProvider = deviceManagerProvider;
    this.cloudAccountManagerProvider = cloudAccountManagerProvider;
    this.statisticsManagerProvider = statisticsManagerProvider;
  }

  @Override
  public void injectMembers(CloudVideoDownloadActivity instance)
  {
    // The order does not matter here, since each setter writes a different field and none reads
    // another.
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectCloudAccountManager(instance, cloudAccountManagerProvider.get());
    injectStatisticsManager(instance, statisticsManagerProvider.get());
  }

  public static void injectDeviceManager(CloudVideoDownloadActivity instance, DeviceManager deviceManager)
  {
    instance.deviceManager = deviceManager;
  }

  public static void injectCloudAccountManager(CloudVideoDownloadActivity instance, Account cloudAccountManager)
  {
    instance.cloudAccountManager = cloudAccountManager;
  }

  /**
   * Stores the BuilderProvider the activity uses to report download success, failure and
   * cancellation events.
   */
  public static void injectStatisticsManager(CloudVideoDownloadActivity instance, BuilderProvider statisticsManager)
  {
    instance.statisticsManager = statisticsManager;
  }
}
