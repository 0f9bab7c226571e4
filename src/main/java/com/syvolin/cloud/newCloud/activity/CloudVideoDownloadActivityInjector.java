package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudVideoDownloadActivityInjector
  implements MembersInjector<CloudVideoDownloadActivity>
{
  private final Provider<DeviceManager> userInfoManagerProvider;
  private final Provider<Account> cloudAccountManagerProvider;
  private final Provider<BuilderProvider> statisticsManagerProvider;

  public CloudVideoDownloadActivityInjector(Provider<DeviceManager> userInfoManagerProvider, Provider<Account> cloudAccountManagerProvider, Provider<BuilderProvider> statisticsManagerProvider)
  {
    this.userInfoManagerProvider = userInfoManagerProvider;
    this.cloudAccountManagerProvider = cloudAccountManagerProvider;
    this.statisticsManagerProvider = statisticsManagerProvider;
  }

  @Override
  public void injectMembers(CloudVideoDownloadActivity paramCloudVideoDownloadActivity)
  {
    // Each provider is asked once per call, in field order. The activity's fields are
    // package-visible, which is what lets the static setters below assign them.
    injectUserInfoManager(paramCloudVideoDownloadActivity, userInfoManagerProvider.get());
    injectCloudAccountManager(paramCloudVideoDownloadActivity, cloudAccountManagerProvider.get());
    injectStatisticsManager(paramCloudVideoDownloadActivity, statisticsManagerProvider.get());
  }

  public static void injectUserInfoManager(CloudVideoDownloadActivity paramCloudVideoDownloadActivity, DeviceManager paramDeviceManager)
  {
    paramCloudVideoDownloadActivity.userInfoManager = paramDeviceManager;
  }

  public static void injectCloudAccountManager(CloudVideoDownloadActivity paramCloudVideoDownloadActivity, Account paramAccount)
  {
    paramCloudVideoDownloadActivity.cloudAccountManager = paramAccount;
  }

  public static void injectStatisticsManager(CloudVideoDownloadActivity paramCloudVideoDownloadActivity, BuilderProvider paramBuilderProvider)
  {
    paramCloudVideoDownloadActivity.statisticsManager = paramBuilderProvider;
  }
}
